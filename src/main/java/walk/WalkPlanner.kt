package walk

import app.grandpa.GrandpaMiniScene
import events.ScriptEvent
import script.spine.VillageArena

/** Grandpa's planned walks, one at a time: along the morning slots before noon and the evening slots after. */
class WalkPlanner(private val arena: VillageArena) {
    private var walk: GrandpaMiniScene? = null

    fun isBusy(): Boolean = walk?.isActive == true

    fun nextWalk(): List<Int> = if (arena.landscape.context.clock.hour < 12f) arena.morningSlots else arena.eveningSlots

    fun start(route: List<Int>, onEnd: (ScriptEvent) -> Unit) {
        val script = GrandpaMiniScene("grandpa_planned_walk", route.toTypedArray())
        walk = script
        script.addFinishCallback { ok -> onEnd(ScriptEvent(!ok)) }
        arena.grandpa.startScript(script)
    }
}
