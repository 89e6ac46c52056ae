package cat

import rs.core.info
import script.spine.VillageArena
import walk.WalkGraph

/**
 * The arena's hold on its cat for interactions: a requested state is taken at once and the cat runs its part
 * for it (CLEW: to the bench, chasing grandma's clew); the state falls back to FREE when that part is done.
 */
class CatController(private val arena: VillageArena) {
    enum class State { FREE, CLEW }

    private var state = State.FREE
    private var part: CatScript? = null

    fun getState(): State = state

    fun isInState(value: State): Boolean = state == value

    fun requestState(value: State) {
        info("cat state $state -> $value")
        state = value
        if (value == State.FREE) return
        val script = CatScript { it.chaseClew() }
        part = script
        script.addFinishCallback { if (part === script) state = State.FREE }
        val cat = arena.cat
        cat.interrupt()
        cat.setDirection(2)
        cat.setZone(WalkGraph.Track.BENCH)
        cat.runScript(script)
    }
}
