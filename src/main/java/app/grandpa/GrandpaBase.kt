/*
 * Shared behaviour for the grandpa character scripts: walking without inertia, filtering of
 * animations and transitions, and an umbrella prop driven by queued tasks. The umbrellaOpen flag
 * records whether the prop is attached. Only showUmbrella and hideUmbrella change it, and every
 * caller of hideUmbrella tests the flag first, because hideUmbrella fails when the umbrella is not
 * open. walkHomeInRain replaces the queue with a fixed sequence: open the umbrella, walk, close
 * it, arrive, leave and exit. Subclasses call it from their rain listeners.
 */
package app.grandpa

import behavior.GrandpaMoves
import character.CharacterScript
import events.EventHub
import skeleton.Actor
import task.ArriveTask
import task.ExitTask
import task.Task
import task.WalkTask

abstract class GrandpaBase(name: String) : CharacterScript(name) {
    companion object {
        val nakedLayers: Array<String> = arrayOf("naked_flowers", "naked_gray", "naked_strip")
        val headLayers: Array<String> = arrayOf("head_3_2", "head_face", "head_face_back", "head_profil",
            "man_0006_ear", "man_0006_face", "man_0007_hare", "man_0008_head_shadow", "man_0009_head_back"
        )

    }

    init {
        // Inertia is turned off and the walk speed is set once per instance, before any subclass
        // init block runs.
        walker.setInertia(Actor.MoveMode.NO_INERTIA)
        setWalkSpeed(0.6f)
    }

    override fun isAnimationAllowed(baseAnim: String): Boolean {
        // Any animation whose name contains "home" is refused, whatever the base class would
        // allow.
        if (baseAnim.contains("home")) return false
        return super.isAnimationAllowed(baseAnim)
    }

    override fun getRawTransitionNames(cur: String, next: String): Array<String>? {
        // After leaving the water, walking must go through "walk/start"; any other target yields
        // null here instead of the base class result.
        if (cur == "swimming/get_out_of_water") {
            return when (next) {
                "walk/0" -> arrayOf("walk/start")
                else -> null
            }
        }
        // The same rule holds for every animation in GrandpaMoves.
        if (cur in GrandpaMoves.getAnimations()) {
            return when (next) {
                "walk/0" -> arrayOf("walk/start")
                else -> null
            }
        }
        return super.getRawTransitionNames(cur, next)
    }

    private val grandma
        get() = landscapeContext.grandma

    val grandpa: GrandpaActor
        get() = actor as GrandpaActor

    protected val grandpaMotion
        get() = grandpa.state

    protected val umbrellaSprite
        get() = landscapeContext.umbrellaSprite

    private var umbrellaOpen = false

    override fun onInit() {
        super.onInit()
        // No-op load callbacks
        umbrellaSprite.onLoaded {
        }
        grandma.onLoaded {

        }
    }

    protected fun startUmbrellaAnimation() {
        playPropAnimation("umbrella", "animation", 1f)
    }

    /**
     * Closing the umbrella starts without a transition delay; every other pair uses the base
     * delay.
     */
    override fun getTransitionDelay(cur: String, next: String): Float {
        return when (next) {
            "umbrella/end_left" -> 0f
            else -> super.getTransitionDelay(cur, next)
        }
    }

    /**
     * Extends the base set so that grandpa moves, running, umbrella, joy jump and stretch
     * animations all count as movement.
     */
    override fun getMoveAnimations(): Set<String> {
        return super.getMoveAnimations() + GrandpaMoves.getAnimations() +
            setOf("run/run", "umbrella/start_left", "umbrella/end_left", "joy/joy_jump", "stretch")
    }

    override fun onFinish() {
        super.onFinish()
        umbrellaSprite.setVisible(false)
        // The flag guard keeps the check in hideUmbrella from throwing when the umbrella was never
        // opened.
        if (umbrellaOpen) hideUmbrella()
    }

    inner class UmbrellaCloseAction(): Task() {
        override fun update(deltaTime: Float) {
            advance(0, deltaTime)
        }

        override fun start() {
            actor.setVisible(true)
            // The prop is detached before the closing animation starts, and only if it is
            // attached.
            if (umbrellaOpen) hideUmbrella()
            getAnimationTracks().setAnimation(0, "umbrella/end_left", false)
        }

        override fun getName(): String = animationName

        private val animationName = "umbrellaClose"
    }

    inner class StretchAction(): Task() {
        override fun update(deltaTime: Float) {
            advance(0, deltaTime)
        }

        override fun start() {
            actor.setVisible(true)
            getAnimationTracks().setAnimation(0, "stretch", false)
        }

        override fun getName(): String = animationName

        private val animationName = "stretch"
    }

    inner class UmbrellaOpenAction(): Task() {
        override fun update(deltaTime: Float) {
            // The umbrella is attached through the runAt callback instead of in start, which only
            // sets the opening animation.
            runAt(0, deltaTime) { showUmbrella() }
        }

        override fun start() {
            actor.setVisible(true)
            getAnimationTracks().setAnimation(0, "umbrella/start_left", false)
        }

        override fun getName(): String = animationName

        private val animationName = "umbrellaOpen"
    }

    class ExitHouseTask : task.ExitHouseTask()

    protected fun walkHomeInRain(event: EventHub.Event) {
        /**
         * Ignored while the current task is HomeTask or ExitTask, so a character already heading
         * out keeps its queue. Order matters: the umbrella opens before the walk to point 2 and
         * closes before arriving.
         */
        if (event.name == "rain" && commandQueue.currentTaskClass !in listOf(GrandpaActor.HomeTask::class, ExitTask::class)) {
            commandQueue.clear()
            pushCommand(UmbrellaOpenAction())
            pushCommand(WalkTask(2))
            pushCommand(UmbrellaCloseAction())
            pushCommand(ArriveTask())
            pushCommand(createLeaveTask())
            pushCommand(ExitTask())
        }
    }

    private fun showUmbrella() {
        umbrellaOpen = true
        props.attach(0, 0, "umbrella", null, 0f, 0.93f)
    }

    private fun hideUmbrella() {
        // Throws IllegalStateException when the umbrella is not open.
        check(umbrellaOpen)
        props.detach("umbrella")
        umbrellaOpen = false
    }
}
