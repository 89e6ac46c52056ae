/*
 * A scripted scene in which grandpa walks to node 34 or spawns there, sits, and then plays random
 * coffee idles until rain arrives or timeSeconds passes 180. At that point he gets up, walks to
 * node 2 and finishes. A separate cup skeleton with two tracks is loaded, and the alpha of its
 * walk track follows movement speed. A cup prop is shown or stopped through setCupOfCoffee. The
 * scene listens for "rain" events and announces itself with a sticky "grandpa_coffee" event, which
 * onDispose removes again.
 */
package app.grandpa

import actors.Actor
import actors.AnimationConfig
import tasks.FinishTask
import tasks.MoveToNodeTask
import tasks.PlayAnimationTask
import tasks.Task
import tasks.WaitTask
import tasks.MoveStep
import geom.Vector2
import events.ScriptEvents
import rs.lib.mp.spine.SpineObject

@Suppress("unused")
class GrandpaCoffeeScene : GrandpaBase("grandpa_coffee"), ScriptEvents.Listener {
    /**
     * Set only by onRainEvent and never cleared, so every later onPreThink takes the exit path.
     */
    private var raining = false
    private var cupActor: Actor? = null
    private var cupOfCoffeeVisible = false
    /**
     * Index 0 is the sit pose. onPreThink draws from 1 up to 4 exclusive, so only the three coffee
     * idles are picked between thinks.
     */
    private val coffeeAnims = arrayOf("bench/bench_sit", "coffee/idle", "coffee/idle2", "coffee/idle_sniff")

    private fun cupSpineObject(): SpineObject? {
        return cupActor?.spine
    }

    override fun isReady(): Boolean {
        return renderService.isEnabled()
    }

    override fun onPreThink() {
        // The exit path queues get-up, walk to node 2, wait, endTask and finish in that order,
        // then returns so no further action is queued.
        if (raining || timeSeconds > 180) {
            pushCommand(GetUpTask())
            pushCommand(MoveToNodeTask(2))
            pushCommand(WaitTask())
            pushCommand(endTask)
            pushCommand(FinishTask())
            return
        }
        pushCommand(ActionTask(coffeeAnims[random.nextInt(1, 4)]))
    }

    override fun onInit() {
        super.onInit()
        // The callback configures the cup skeleton: track 0 loops "idle", and track 1 loops
        // "idle_walk" at alpha 0 until onUpdate raises it.
        cupActor = loadSkeleton("cup_of_coffee", "idle", 1f) {
            cupSpineObject()?.setDefaultMix(0.5f)
            cupSpineObject()?.setAnimation(0, "idle", true)
            cupSpineObject()?.setAnimation(1, "idle_walk", true)?.setAlpha(0f)
        }
    }

    override fun onStart() {
        movement.setEnabled(false)
        linkedObjects.add(landscapeContext.getRoot())
        spineActor!!.setScale(0.65f)
        setDirection(1)

        val ofs = Vector2(landscapeContext.projector.getX(character), 65f)
        // With flag 1 grandpa appears directly at node 34 with the offset. Otherwise he starts
        // elsewhere, may stretch first, and walks to node 34 plus the offset.
        if (hasFlag(1)) {
            spawnAt(34, ofs)
        }
        else {
            placeAtStart()
            if (grandpaMotion.isActive && !props.isShown()) {
                pushCommand(StretchAction())
            }
            val step = MoveStep(34, MoveStep.Type.MOVE_OFFSET)
            step.setOffset(ofs)
            pushCommand(step)
        }
        pushCommand(SitTask())
        pushCommand(ActionTask("coffee/idle_sniff"))
        // Runs right away, not after the queued tasks, so the prop is visible during the walk and
        // sit until the first ActionTask starts and hides it.
        setCupOfCoffee(true)
        sequencer.addListener("rain", this)
        sequencer.dispatch(ScriptEvents.Event("grandpa_coffee", this, sticky = true))
    }


    override fun onEvent(e: Any) {
        // Any event object that is not a ScriptEvents.Event throws ClassCastException here.
        onRainEvent(e as ScriptEvents.Event)
    }

    fun onRainEvent(event: ScriptEvents.Event) {
        if (event.name == "rain") {
            raining = true
            // Dropping the queued idles lets "run" play next instead of waiting behind them. The
            // exit tasks follow on the next think because raining is now true.
            commandQueue.removeIf { t: Task ->
                isActionTask(t)
            }
            pushCommand(PlayAnimationTask("run"))
        }
    }

    override fun onUpdate(ms: Long) {
        super.onUpdate(ms)
        // Track 1 is the looping "idle_walk". Its alpha is speed/1.5 clamped to 0..1, so speed
        // 0.75 gives 0.5 and speed 3 gives 1.
        val track = cupSpineObject()?.state?.getCurrent(1)
        if (track != null) {
            val speed = movement.velocity.speed
            track.setAlpha(Math.min(Math.max(speed / 1.5f, 0f), 1f))
        }
    }

    override fun onDispose() {
        cupActor?.dispose()
        props.stop("cup_of_coffee")
        sequencer.removeListener(this)
        sequencer.remove("grandpa_coffee")
        super.onDispose()
    }

    override fun resolveWalkAnim(walkAnim: String, randomize: Boolean): String? {
        // Repeating the bench pose returns "rotation/0" when randomizing and null otherwise. Every
        // other name goes to the base class.
        if (walkAnim == "bench/bench_sit") {
            if (randomize) {
                return "rotation/0"
            }
            return null
        }
        return super.resolveWalkAnim(walkAnim, randomize)
    }

    override fun getTransitionDelay(cur: String, next: String): Float {
        // Repeating bench_sit waits 0.1. Switching into bench_sit or idle_sniff from any other
        // animation has no delay.
        if (cur == next && cur == "bench/bench_sit") {
            return 0.1f
        }
        if (setOf("bench/bench_sit", "coffee/idle_sniff").contains(next)) {
            return 0f
        }
        return super.getTransitionDelay(cur, next)
    }

    private fun setCupOfCoffee(value: Boolean) {
        // The early return makes repeated calls with the same value no-ops, so the prop is not
        // shown twice or stopped twice.
        if (value == cupOfCoffeeVisible) return
        cupOfCoffeeVisible = value
        if (value) {
            props.show(1, 0, "cup_of_coffee", null, 1f, 1f, Vector2(10f, 0f), Vector2(0f), 0f, 0f)
        }
        else {
            props.stop("cup_of_coffee")
        }
    }

    inner class ActionTask(private val animName: String) : Task() {
        private val description: String = "action(${animName})"

        override fun getDescription(): String {
            return description
        }

        override fun start() {
            // Each idle action hides the cup prop. Only GetUpTask shows it again.
            setCupOfCoffee(false)
            animationTracks.setAnimation(0, animName, false)
        }

        override fun update(dt: Float) {
            advance(0, dt)
            this@GrandpaCoffeeScene.setProgress(dt)
        }
    }

    private fun isActionTask(t: Any): Boolean {
        return t is ActionTask
    }

    inner class GetUpTask : Task() {
        @get:JvmName("label")
        private val name: String
            get() {
                return "getup"
            }

        override fun getDescription(): String {
            return name
        }

        override fun start() {
            // Shows the cup again before the get-up plays the bench_sit animation with the given
            // AnimationConfig flags.
            setCupOfCoffee(true)
            animationTracks.play(0, AnimationConfig("bench/bench_sit", false, false, true))
        }

        override fun update(dt: Float) {
            advance(0, dt)
            this@GrandpaCoffeeScene.setProgress(dt)
        }
    }

    inner class SitTask : Task() {
        @get:JvmName("label")
        private val name: String
            get() {
                return "sit"
            }

        override fun getDescription(): String {
            return name
        }

        override fun start() {
            animationTracks.setAnimation(0, "bench/bench_sit", false)
        }

        override fun update(dt: Float) {
            advance(0, dt)
            this@GrandpaCoffeeScene.setProgress(dt)
        }
    }

}
