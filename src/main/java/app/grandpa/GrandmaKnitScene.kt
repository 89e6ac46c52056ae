/*
 * Runs grandma's knitting scene on the bench. onStart queues the intro unless flag 1 is set, then
 * creates and starts a KnitInteraction with the cat. After that, each onPreThink either hands
 * control to that interaction or queues one more knitting loop. The interaction gets control only
 * while its phase is not FINISH and the cat is already in the required state. Once the loop count
 * passes maxKnitLoops, the ending is queued, a new scene is spawned and the task ends.
 */
package app.grandpa

import balance.CharacterWeights
import cat.CatController
import character.CharacterId
import character.DefaultSceneSpec
import character.SceneSpec
import character.ScriptSceneSpec
import grandma.GrandmaScript
import interaction.KnitInteraction
import people.SpawnScript
import script.Script
import task.EndTask
import kotlin.random.Random

class GrandmaKnitScene : GrandmaScript("grandma_knit") {
    private var knitCount = 0
    /**
     * The check is knitCount > maxKnitLoops, so with 10 the ending is queued right after the 11th
     * knitting loop is pushed.
     */
    private var maxKnitLoops = 10
    /**
     * Assigned only in onStart, so onPreThink must not run earlier or the lateinit read throws.
     */
    private lateinit var knitInteraction: KnitInteraction
    private var useFatality: Boolean = false

    init {
        // 50% chance to end with the fatality animation
        useFatality = Random.nextFloat() < 0.5
    }

    override fun supportsBaseAnim(baseAnim: String) = false

    override fun onPreThink() {
        val interaction = knitInteraction
        if (interaction.getPhase() != KnitInteraction.Phase.FINISH) {
            val requiredState = interaction.getRequiredState()
            val catController = getCatController()
            if (!catController.isInState(requiredState)) catController.requestState(requiredState)
            // Throws IllegalStateException if the landscape is not in the required state right
            // after the request.
            check(lazyLandscape().getCurrentState() == requiredState)
            // If the cat has not reached the state yet, control falls through and a normal
            // knitting loop is queued for this think.
            if (catController.getState() == requiredState) {
                setInteraction(knitInteraction)
                return
            }
        }

        pushAnimation("bench/knitting/default")
        knitCount++
        if (knitCount > maxKnitLoops) {
            endKnitting()
        }
    }

    private fun endKnitting() {
        pushAnimation(if (useFatality) "bench/knitting/fatality" else "bench/knitting/end")
        pushAnimation("bench/end")
        val spec: SceneSpec = DefaultSceneSpec()
        spec.setEnabled(true)
        // Launches a SpawnScript with a fresh, enabled DefaultSceneSpec before EndTask is queued.
        launchScript(SpawnScript(spec))
        pushCommand(EndTask())
    }

    class GrandmaKnitCompanion : ScriptSceneSpec() {
        init {
            setPriority(34)
            // getValue throws NoSuchElementException if the weight map has no GRANDMA entry.
            setWeight(CharacterWeights.getWeights().getValue(CharacterId.GRANDMA).toFloat())
            setDuration(65.0f)
            setEnabled(true)
        }

        override fun createScript(): Script<*> = GrandmaKnitScene()
    }

    override fun onStart() {
        lazyLandscape().stopActions()
        setDirection(1)
        if (!hasFlag(1)) {
            pushAnimation("bench/start")
            pushAnimation("bench/knitting/start")
        }

        knitInteraction = KnitInteraction(lazyLandscape(), getCatController())
        lazyLandscape().startInteraction(knitInteraction)
    }

    private fun getCatController(): CatController = landscapeContext().getCatController()

    companion object Spec
}
