package action

import rs.core.log
import script.spine.ScriptSpineActor

/**
 * The arena's queue of actor actions (such as a script's "appear"), run in priority order once a frame.
 * A unique action replaces a queued one of the same type for the same script.
 */
class ActionQueue {
    private val actions = ArrayList<Action>()

    open class Action(
        val type: String,
        val script: ScriptSpineActor,
        val priority: Int = 0,
        val unique: Boolean = false,
        val interruptible: Boolean = true,
    ) {
        open fun run() {
            log("action $type: ${script.scriptId}")
        }
    }

    fun add(action: Action) {
        if (action.unique) actions.removeAll { it.type == action.type && it.script === action.script }
        actions.add(action)
    }

    fun isEmpty(): Boolean = actions.isEmpty()

    fun process() {
        val due = actions.sortedByDescending { it.priority }
        actions.clear()
        for (action in due) action.run()
    }
}
