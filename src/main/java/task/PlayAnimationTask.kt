package task

import rs.lib.mp.spine.SpineTrackEntry
import skeleton.AnimationOptions

/**
 * Plays an animation on track 0 and finishes when it has played to its end; with waitForTrackCompletion it
 * also waits for what was queued after it on the track. A missing animation is skipped when asked.
 */
open class PlayAnimationTask(
    private val name: String,
    private val skipIfMissing: Boolean = false,
    private val waitForTrackCompletion: Boolean = false,
) : Task() {
    private var entry: SpineTrackEntry? = null

    protected open fun mixDuration(): Float = Float.NaN

    override fun begin() {
        if (skipIfMissing && !owner.spineObject.state.hasAnimation(name)) {
            finish()
            return
        }
        entry = owner.animationTracks.setAnimation(0, AnimationOptions(name, false, false, false, 0f, mixDuration()))
    }

    override fun update(dt: Float) {
        val current = owner.spineObject.state.getCurrent(0)
        val played = entry ?: current ?: return
        val done = if (waitForTrackCompletion) current == null || (current.isComplete() && !current.loop) else played.isEnded || played.isComplete()
        if (done) finish()
    }

    override fun getDescription(): String = "play($name)"
}

/** Plays an animation with no mix from the previous one. */
class PlayAnimationBlendlessTask(name: String, skipIfMissing: Boolean = false, waitForTrackCompletion: Boolean = false) :
    PlayAnimationTask(name, skipIfMissing, waitForTrackCompletion) {
    override fun mixDuration(): Float = 0f
}
