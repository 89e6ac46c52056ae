package character

import app.grandpa.GrandmaKnitScene
import random.WeightedRandom
import script.Script

/** Who a scene weight belongs to. */
enum class CharacterId { GRANDMA }

/**
 * A scene a character may run: its priority, its weight in a random pick, how long it lasts (s, < 0: until it
 * ends itself), how many may run at once, and whether it may be picked at all. It creates the scene's script.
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

/** Grandma's default pick: one of her enabled scene specs, drawn by weight, creates the next scene. */
class DefaultSceneSpec : SceneSpec() {
    override fun createScript(): Script<*> {
        val specs = listOf<SceneSpec>(GrandmaKnitScene.GrandmaKnitCompanion()).filter { it.enabled }
        return (WeightedRandom(*specs.map { it.weight to it }.toTypedArray()).pick() as SceneSpec).createScript()
    }
}
