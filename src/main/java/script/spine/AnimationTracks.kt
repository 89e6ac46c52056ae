package script.spine

import rs.lib.mp.spine.SpineTrackEntry
import skeleton.Actor
import skeleton.AnimationOptions

/**
 * Sets animations on the script actor's tracks. On track 0 a change of animation goes through the
 * script's transition animations, and mixes over the script's transition delay unless a mix is given;
 * each entry runs at the script's speed for that animation.
 */
open class AnimationTracks(private val script: ScriptSpineActor) {
    // The animation last set on each track through here; "" lets the next one start with no transition
    private val names = Array(Actor.TRACKS) { "" }

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry =
        setAnimation(track, AnimationOptions(name, loop, false, false, 0f, Float.NaN))

    fun setAnimation(track: Int, options: AnimationOptions): SpineTrackEntry = createEntry(track, options)

    open fun createEntry(track: Int, options: AnimationOptions): SpineTrackEntry {
        val state = script.spineObject.state
        val cur = if (state.getCurrent(track) == null) "" else names[track]
        names[track] = options.name
        val next = options.name
        val entry = if (options.queued) {
            state.addAnimation(track, next, options.loop, options.delay)
        } else {
            val transitions = if (track == 0 && cur != next) script.getTransitionAnimations(cur, next) else null
            if (transitions != null && transitions.isNotEmpty()) {
                state.setAnimation(track, transitions[0], false)
                for (i in 1 until transitions.size) state.addAnimation(track, transitions[i], false, 0f)
                state.addAnimation(track, next, options.loop, 0f)
            } else {
                state.setAnimation(track, next, options.loop)
            }
        }
        entry.mixDuration = if (options.mixDuration.isNaN()) script.getTransitionDelay(cur, next) else options.mixDuration
        entry.timeScale = script.getAnimationSpeed(track, next) * script.spineActor.getTimeScale()
        if (!options.queued && options.delay > 0f) entry.trackTime = -options.delay
        return entry
    }

    // Other forms the scenes call
    fun play(track: Int, name: String, loop: Boolean): SpineTrackEntry = setAnimation(track, name, loop)

    fun play(track: Int, options: AnimationOptions): SpineTrackEntry = setAnimation(track, options)

    fun playAnimation(track: Int, name: String, loop: Boolean, queued: Boolean = false): SpineTrackEntry =
        setAnimation(track, AnimationOptions(name, loop, queued, false, 0f, Float.NaN))

    /** Plays the animation, or queues it after the current one when queued. */
    fun addAnimation(track: Int, name: String, loop: Boolean, queued: Boolean): SpineTrackEntry =
        setAnimation(track, AnimationOptions(name, loop, queued, false, 0f, Float.NaN))

    fun trackEntries(): Array<SpineTrackEntry?> = script.spineActor.getTrackEntries()

    fun getTracks(): Array<SpineTrackEntry?> = trackEntries()

    fun trackAnimations(): Array<String> = names

    /** Clears every track. */
    fun reset() {
        script.spineObject.state.clearTracks()
        names.fill("")
    }
}
