// Stand-in for the engine (the host program): a loaded Spine skeleton on the display tree. The placeholder
// skeleton answers any animation name, each lasting one second; its tracks advance by the frame clock.
package rs.lib.mp.spine

import rs.core.event.EventListener
import rs.core.log
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiRoot

class SpineObject(private val path: String) : DisplayObject() {
    val skeleton = SpineSkeleton(this)
    val state = SpineAnimationState(this)
    private var handle = nextHandle++
    private var disposedFlag = false
    private val frameListener = EventListener<Long> { dt -> state.update(dt / 1000f) }

    val isDisposed: Boolean
        @JvmName("getDisposedFlag") get() = disposedFlag

    init {
        name = path.substringAfterLast('/').substringBefore('.')
        PixiRoot.get().frameClock.onTick.add(frameListener)
    }

    fun isDisposed(): Boolean = disposedFlag

    fun isLoaded(): Boolean = !disposedFlag

    fun getHandle(): Int = handle

    fun getPath(): String = path

    fun getSkelHash(): String = Integer.toHexString(path.hashCode())

    @JvmName("stateOf")
    fun getState(): SpineAnimationState = state

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry = state.setAnimation(track, name, loop)

    fun setDefaultMix(seconds: Float) {
        state.defaultMix = seconds
    }

    override fun dispose() {
        check(!disposedFlag) { "SpineObject $path is already disposed" }
        disposedFlag = true
        handle = -1
        PixiRoot.get().frameClock.onTick.remove(frameListener)
        super.dispose()
        log("[spine] dispose $path")
    }

    companion object {
        private var nextHandle = 1
    }
}

// The skin and the slots' colour transforms of a skeleton
class SpineSkeleton(private val owner: SpineObject) {
    var skin: String? = null
        private set
    val slotColors = HashMap<String, FloatArray>()

    fun setSkin(name: String) {
        skin = name
        log("[spine] ${owner.name}: skin $name")
    }
}
