// Stand-in for the engine (the host program): a display object placed in the landscape's world, that runs a
// script on each frame of the clock.
package rs.lib.mp.gl.actor

import rs.core.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiRoot

typealias Actor = Actor2d

open class Actor2d : Container() {
    var worldX = 0f
    var worldY = 0f
    var worldZ = 0f
    var scale = 1f
    // 1 faces right, 2 faces left
    var direction = 1
        @JvmName("direction") get
        @JvmName("direction") set(value) {
            if (field == value) return
            field = value
            for (listener in onDirectionChange.toList()) listener()
        }
    val onDirectionChange = ArrayList<() -> Unit>()
    val onExit = ArrayList<(Actor2dEvent) -> Unit>()
    var content: DisplayObject = DisplayObject()
        set(value) {
            if (field.parent == this) removeChild(field)
            field = value
            addChild(value)
        }
    var script: ActorScript? = null
    var isDisposed = false
        private set
    val isOnStage: Boolean
        get() = parent != null
    private val frameListener = EventListener<Long> { dt -> if (!isDisposed) tick(dt) }

    init {
        PixiRoot.get().frameClock.onTick.add(frameListener)
    }

    // The depth the renderer sorts by
    open val depth: Float
        get() = worldZ

    @JvmName("applyScale")
    fun setScale(value: Float) {
        scale = value
    }

    @JvmName("applyWorldX")
    fun setWorldX(value: Float) {
        worldX = value
    }

    @JvmName("applyWorldY")
    fun setWorldY(value: Float) {
        worldY = value
    }

    @JvmName("applyWorldZ")
    fun setWorldZ(value: Float) {
        worldZ = value
    }

    @JvmName("worldXOf")
    fun getWorldX(): Float = worldX

    @JvmName("worldYOf")
    fun getWorldY(): Float = worldY

    @JvmName("worldZOf")
    fun getWorldZ(): Float = worldZ

    fun getDirection(): Int = direction

    fun setDirection(value: Int) {
        direction = value
    }

    open fun tick(dt: Long) {
        script?.tick(dt)
    }

    override fun dispose() {
        if (isDisposed) return
        isDisposed = true
        PixiRoot.get().frameClock.onTick.remove(frameListener)
        doDispose()
        super.dispose()
    }

    protected open fun doDispose() {
    }
}

class Actor2dEvent(val actor: Actor2d)
