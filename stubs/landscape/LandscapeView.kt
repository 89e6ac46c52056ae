// Stand-in for the engine (the host program): the view that shows a landscape: its camera, the model of
// its conditions and the sky.
package landscape

import rs.core.event.DeltaEvent
import rs.core.event.Signal
import scene.Landscape

class LandscapeView(private val owner: Landscape, val model: LandscapeContext) {
    private val camera = Camera()
    private val lightModel = LightModel(model)
    private val info = Info(owner.name ?: "landscape")
    val skyModel = SkyModel()
    val width = Camera.CENTER_X * 2

    class Info(val id: String)

    // The ground the view can scroll over: from depth minZ back
    inner class ScrollView {
        fun minZ(): Float = camera.getDepth(Camera.HORIZON_Y * 2)
    }

    // Dispatches on each change of the sky, wind included
    class SkyModel {
        val onChange = Signal<DeltaEvent?>()
    }

    // The view's size: its virtual bounds (viewport) and its area
    class Bounds(val width: Float) {
        fun width(): Float = width
    }

    inner class Viewport {
        val virtualBounds = Bounds(width)
    }

    val viewport = Viewport()
    val area = Bounds(width)

    fun view(): LandscapeView = this


    val landscape: Landscape
        @JvmName("landscapeOf") get() = owner

    fun getLandscape(): Landscape = owner

    fun light(): LightModel = lightModel

    fun getLightModel(): LightModel = lightModel

    fun getInfo(): Info = info

    fun getCamera(): Camera = camera

    fun scrollView(): ScrollView = ScrollView()
}
