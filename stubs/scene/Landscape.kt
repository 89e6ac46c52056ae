// Stand-in for the engine (the host program): a part of the landscape, with the lifecycle the host drives.
package scene

import landscape.Delta
import landscape.LandscapeContext
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import spec.ChildSpec

// clipName names the part's clip in the art; null means the part has no clip.
open class Landscape(val clipName: String? = null) {
    lateinit var landscapeContext: LandscapeContext
        private set
    // The part's clip, null until attached or when the art lacks it
    var root: DisplayObject? = null
        private set
    // Where the part's display objects live: its clip, or an empty container when it has none
    var container = Container()
        private set
    var enabled = true
    val groupScale = 1f
    private val childSpecs = ArrayList<ChildSpec>()
    private var started = false
    private var visible = false

    fun addChildSpec(spec: ChildSpec) {
        childSpecs.add(spec)
    }

    fun isActive(): Boolean = started && visible

    fun attach(context: LandscapeContext, clip: DisplayObject?) {
        landscapeContext = context
        root = clip
        if (clip is Container) {
            container = clip
        }
        onInit()
        started = true
    }

    fun setVisible(value: Boolean) {
        if (visible == value) {
            return
        }
        visible = value
        onVisibilityChanged(value)
    }

    fun update(delta: Delta) {
        onUpdate(delta)
    }

    fun stop() {
        started = false
        onStop()
    }

    fun dispose() {
        onDispose()
    }

    protected open fun onInit() {
    }

    protected open fun onUpdate(delta: Delta) {
    }

    protected open fun onVisibilityChanged(visible: Boolean) {
    }

    protected open fun onStop() {
    }

    protected open fun onDispose() {
    }
}
