package task

import script.spine.ScriptSpineActor
import skeleton.Actor

/**
 * Waits, while another actor runs the scene of that id, until it has played the animation on its track 0
 * (a cue between two scenes).
 */
class CueTask(private val other: Actor, private val animation: String, private val sceneId: String) : Task() {
    private var seen = false

    override fun start() {
    }

    override fun update(dt: Float) = updateUntil(dt) {
        val entry = other.getTrackEntries()[0]
        if (entry?.animationName == animation) seen = true
        (other.script as? ScriptSpineActor)?.scriptId != sceneId || seen && (entry?.animationName != animation || entry.isComplete())
    }
}
