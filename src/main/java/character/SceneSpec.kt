package character

import action.ActionQueue
import grandma.GrandmaActor
import script.Script
import script.spine.ScriptSpineActor

/** Who a scene weight belongs to. */
enum class CharacterId { GRANDMA }

/**
 * A scene a character may run: its priority and weight among the others, how long it lasts (s, < 0: until it ends
 * itself), how many may run at once, and whether it may be started at all. It creates the scene's script.
 */
abstract class SceneSpec {
    var priority = 0
        private set
    var weight = 1f
        private set
    var duration = -1f
        private set
    var limit = 0
        private set
    var enabled = false
        private set

    fun setPriority(value: Int) {
        priority = value
    }

    fun setWeight(value: Float) {
        weight = value
    }

    fun setDuration(value: Float) {
        duration = value
    }

    fun setLimit(value: Int) {
        limit = value
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    abstract fun createScript(): Script<*>
}

typealias ScriptSceneSpec = SceneSpec

/**
 * Grandma's default pick: her next scene is one of hers at random (GrandmaActor.startRandomScript), started from
 * the arena's action queue once this script has handed her back.
 */
class DefaultSceneSpec : SceneSpec() {
    override fun createScript(): Script<*> = object : ScriptSpineActor("grandma_pick") {
        override fun onStart() {
            val grandma = spineActor as GrandmaActor
            actionQueue.add(object : ActionQueue.Action("pick", this) {
                override fun run() {
                    super.run()
                    grandma.startRandomScript()
                }
            })
        }
    }
}
