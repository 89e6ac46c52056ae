package task

import script.Script
import script.spine.ScriptSpineActor

/**
 * Runs a script as a child of the owner and finishes with it; callback gets true when the child
 * finished without being cancelled. A child spine script's queue is ticked from here, since only a root
 * script ticks its own queue.
 */
class RunScriptTask(private val script: Script<*>, private val callback: ((Boolean) -> Unit)? = null) : Task() {
    override fun start() {
        if (script is ScriptSpineActor && (!script.hasActor() || script.actor !== owner.actor)) {
            script.actor = owner.actor
        }
        owner.startChild(script) { ok ->
            finish()
            callback?.invoke(ok)
        }
    }

    override fun update(dt: Float) {
        if (script is ScriptSpineActor && script.isActive && !script.frozen) {
            script.commandQueue.tick(dt)
        }
    }

    override fun cancel() {
        if (isFinished) return
        // Finished first: the child's cancel reaches this task again through its parent's playback reset
        super.cancel()
        if (script.isActive) script.cancel()
    }

    override fun getDescription(): String = "run($script)"
}
