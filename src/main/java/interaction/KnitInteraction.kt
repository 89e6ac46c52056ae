package interaction

import cat.CatController
import location.AbstractVillageLocation
import script.spine.ScriptSpineActor

/**
 * Grandma knits while the cat plays with her clew: START until the cat is in the required state, PLAY while it
 * is, FINISH once it has left it (completed) or the arena stopped the interaction.
 */
class KnitInteraction(private val arena: AbstractVillageLocation, private val cat: CatController) :
    Interaction<ScriptSpineActor, Boolean>() {
    enum class Phase { START, PLAY, FINISH }

    private var playing = false

    fun getRequiredState(): CatController.State = CatController.State.CLEW

    fun getPhase(): Phase {
        val inState = cat.isInState(getRequiredState())
        if (playing && !inState && !isCompleted()) complete(true)
        playing = inState
        return when {
            isCompleted() || (isStarted() && arena.interaction !== this) -> Phase.FINISH
            inState -> Phase.PLAY
            else -> Phase.START
        }
    }
}
