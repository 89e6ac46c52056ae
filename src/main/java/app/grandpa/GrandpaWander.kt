/*
 * Wandering grandpa: walks one of two fixed routes, plays random mini scenes between walks, and
 * leaves after 90 seconds or when rain starts. Each onPreThink call queues either the exit
 * sequence or a walk followed by two to four mini scenes, with an optional sweat scene before and
 * after them when tired. onThink derives the mini scene playback speed from fatigue before the
 * base think runs, and getAnimationSpeed applies that speed.
 */
package app.grandpa

import events.EventHub
import task.AnimationTask
import task.ArriveTask
import task.ExitTask
import task.WalkTask
import util.IndexPicker

class GrandpaWander() : GrandpaBase(NAME), EventHub.Listener<EventHub.Event> {
    companion object {
        private const val NAME = "grandpa_wander"
    }

    /**
     * Set in onStart, so onPreThink must not run before it.
     */
    private lateinit var points: Array<Int>
    private val animationPicker = IndexPicker(2)
    private var miniSceneSpeed = 1f
    private val miniSceneAnims = arrayOf(
        "mini_scene/forgot_something",
        "mini_scene/it_seemed",
        "mini_scene/look_in_the_sky",
        "mini_scene/scratch_beard",
        "mini_scene/scratch_head",
        "mini_scene/pluck_a_flower",
        "mini_scene/thinkig_like_steve",
        "mini_scene/sweat")

    override fun onPreThink() {
        // After 90 seconds the exit sequence is queued instead of another wander loop.
        if (timeSeconds > 90f) {
            pushCommand(WalkTask(2))
            pushCommand(ArriveTask())
            pushCommand(createLeaveTask())
            pushCommand(ExitTask())
            return
        }
        pushCommand(WalkTask(points))
        if (grandpaMotion.isTired && random.nextFloat() > 0.7f) {
            pushCommand(AnimationTask("mini_scene/sweat"))
        }
        // nextInt(2, 5) gives 2, 3 or 4 mini scenes.
        repeat(random.nextInt(2, 5)) {
            // The index comes from animationPicker.next(7), not from a plain random pick.
            val animation = miniSceneAnims[animationPicker.next(7)]
            pushCommand(AnimationTask(animation))
        }
        if (grandpaMotion.isTired && random.nextFloat() > 0.7f) {
            pushCommand(AnimationTask("mini_scene/sweat"))
        }
    }

    override fun getAnimationSpeed(track: Int, animationName: String): Float {
        return if (animationName in miniSceneAnims) miniSceneSpeed
        else super.getAnimationSpeed(track, animationName)
    }

    override fun onInit() {
        super.onInit()
        startUmbrellaAnimation()
    }

    fun onRainEvent(event: EventHub.Event) {
        // Rain is handled by the shared walkHomeInRain sequence.
        walkHomeInRain(event)
    }

    override fun dispose() {
        super.dispose()
        sequencer.unsubscribe(this)
    }

    override fun onEvent(e: EventHub.Event) {
        onRainEvent(e)
    }

    override fun onStart() {
        // Slows the whole skeleton to 0.65 of normal speed.
        spineActor.setTimeScale(0.65f)
        points = if (random.nextBoolean()) arrayOf(8, 9, 34, 2, 3, 18) else arrayOf(1, 23, 0, 5)
        val continued = hasFlag(1)
        // A continued session teleports to one of the route points instead of appearing and
        // possibly stretching.
        if (continued) teleportTo(points.random())
        else {
            appear()
            if (grandpaMotion.isSleepy && !props.isHolding) {
                pushCommand(StretchAction())
            }
        }

        super.onStart()
        sequencer.subscribe("rain", this)
    }


    /**
     * With fatigue 0.5, the speed is -0.2 * 0.5 + 0.7 = 0.6.
     */
    override fun onThink(dt: Long) {
        // Interpolates the mini scene speed from 0.7 down to 0.5
        miniSceneSpeed = (0.5f - 0.7f) * grandpaMotion.fatigue + 0.7f
        super.onThink(dt)
    }

    override fun getWalkAnimation(walkAnim: String, z: Boolean): String? {
        // Mini scenes turn with "rotation/0" only when z is true; otherwise the base choice
        // applies.
        if (walkAnim in miniSceneAnims && z) return "rotation/0"
        return super.getWalkAnimation(walkAnim, z)
    }
}
