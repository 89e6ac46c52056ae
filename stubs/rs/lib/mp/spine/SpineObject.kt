// Stand-in for the engine (the host program): a loaded Spine skeleton on the display tree. The placeholder
// skeleton answers any animation name, each lasting one second; its tracks advance by the frame clock.
package rs.lib.mp.spine

import color.ColorTransform
import math.Vec2
import rs.core.event.EventListener
import rs.core.log
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiRoot

class SpineObject(private val path: String) : DisplayObject() {
    val skeleton = SpineSkeleton(this)
    val state = SpineAnimationState(this)
    private var handle = nextHandle++
    private var disposedFlag = false
    private val frameListener = EventListener<Long> { dt -> if (playing) state.update(dt / 1000f) }
    private var playing = true
    // The transform being made for the next applyColorTransform, and the one the skeleton is drawn with
    private var pendingColor = ColorTransform()
    var colorTransform = ColorTransform()
        private set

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

    // Queued after the track's current animation when queued
    fun setAnimation(track: Int, name: String, loop: Boolean, queued: Boolean): SpineTrackEntry =
        if (queued) state.addAnimation(track, name, loop, 0f) else state.setAnimation(track, name, loop)

    // As a player: plays the animation once on track 0
    fun setAnimation(name: String): SpineTrackEntry = setAnimation(0, name, false)

    fun setPlaying(value: Boolean) {
        playing = value
    }

    // A fresh transform to build the next colour on
    fun requestColorTransform(): ColorTransform = ColorTransform().also { pendingColor = it }

    fun setColorTransform(ct: ColorTransform) {
        pendingColor = ct
    }

    fun applyColorTransform() {
        colorTransform = pendingColor
    }

    fun resetColorTransform() {
        pendingColor = ColorTransform()
        colorTransform = pendingColor
        skeleton.slotColors.clear()
    }

    // The slot is drawn with ct combined with the skeleton's transform, or with ct alone when override
    fun setSlotColorTransform(slot: String, ct: ColorTransform, override: Boolean = false) {
        skeleton.slotColors[slot] = ct to override
    }

    // Shows the named attachment in the slot; "" empties it
    fun setAttachment(slot: String, name: String) {
        skeleton.attachments[slot] = name
        log("[spine] ${this.name}: slot $slot shows ${name.ifEmpty { "nothing" }}")
    }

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
        const val BONE_LENGTH = 40f
    }
}

// The skin, the slots' attachments and the slots' colour transforms (with their override flag) of a skeleton
class SpineSkeleton(private val owner: SpineObject) {
    var skin: String? = null
        private set
    val slotColors = HashMap<String, Pair<ColorTransform, Boolean>>()
    val attachments = HashMap<String, String>()

    // The placeholder skeleton is a chain of bones straight up from the root, BONE_LENGTH apart
    fun bone(index: Int): SpineBone = SpineBone(Vec2(0f, -SpineObject.BONE_LENGTH * index))

    fun setSkin(name: String) {
        skin = name
        log("[spine] ${owner.name}: skin $name")
    }
}

// A bone of a skeleton, at its position in the skeleton's space (y grows downwards)
class SpineBone(private val position: Vec2) {
    fun position(): Vec2 = position
}
