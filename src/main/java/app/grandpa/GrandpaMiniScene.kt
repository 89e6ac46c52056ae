/*
 * Builds grandpa's short idle-loop scenes as command queues. onStart pushes the arrival, a
 * WalkTask along the route, the queueScene work and the way home in that order, so each runs after
 * the one before. Subclasses change only the route, the animation names or queueScene. The scene
 * listens on the sequencer for rain from the end of onStart until dispose. The file ends with
 * aliases and factories that map other scene names onto existing scenes.
 */
package app.grandpa

import events.EventHub
import script.spine.StandCommand
import task.AnimationTask
import task.ArriveTask
import task.CallbackTask
import task.ExitTask
import task.WaitTask
import task.WalkTask

/**
 * A short scene of grandpa's idle loop: he comes out (or, continued and out already, starts on the route), walks the route,
 * plays the scene's animations there and goes home; rain sends him home under the umbrella, as in
 * GrandpaWander.
 */
open class GrandpaMiniScene(id: String, private val route: Array<Int>, private vararg val anims: String) :
    GrandpaBase(id), EventHub.Listener<EventHub.Event> {
    /**
     * Wraps the one node as the route; node 18, for example, gives arrayOf(18).
     */
    constructor(id: String, node: Int, vararg anims: String) : this(id, arrayOf(node), *anims)

    override fun onStart() {
        // With flag 1 set and grandpa outside, he is placed at the route's first node instead of
        // appearing; the route must not be empty, because first() would throw.
        if (hasFlag(1) && !home().isInside()) teleportTo(route.first()) else appear()
        pushCommand(WalkTask(route))
        queueScene()
        goHome()
        super.onStart()
        // The subscription is made last, after the queue is built; dispose removes it.
        sequencer.subscribe("rain", this)
    }

    /**
     * The default work plays each anim in order; with no anims it adds nothing.
     */
    protected open fun queueScene() {
        for (anim in anims) pushCommand(AnimationTask(anim))
    }

    /**
     * The scene always ends at node 2, whatever the route, and then leaves and exits.
     */
    private fun goHome() {
        pushCommand(WalkTask(2))
        pushCommand(ArriveTask())
        pushCommand(createLeaveTask())
        pushCommand(ExitTask())
    }

    /**
     * Every event goes to walkHomeInRain; onStart subscribes only to rain.
     */
    override fun onEvent(e: EventHub.Event) = walkHomeInRain(e)

    override fun dispose() {
        super.dispose()
        sequencer.unsubscribe(this)
    }
}

private val wanderPoints = arrayOf(8, 9, 34, 2, 3, 18, 1, 23, 0, 5)
/**
 * Indexed by GrandpaPoseScript's k, which must be 0, 1 or 2.
 */
private val poses = arrayOf("mini_scene/forgot_something", "mini_scene/it_seemed", "mini_scene/look_in_the_sky")

// The wander list's scripts (GrandpaWanderScript)
class GrandpaPoseScript(k: Int) : GrandpaMiniScene("grandpa_pose", wanderPoints.random(), poses[k])
/**
 * The two halves of wanderPoints serve as walking routes, with no animation at their ends.
 */
class GrandpaStrollScript : GrandpaMiniScene("grandpa_stroll", arrayOf(8, 9, 34, 2, 3, 18))
class GrandpaRoamScript : GrandpaMiniScene("grandpa_roam", arrayOf(1, 23, 0, 5))
class GrandpaSpotScript(node: Int) : GrandpaMiniScene("grandpa_spot", node, "mini_scene/look_in_the_sky")
class GrandpaGazeScript : GrandpaMiniScene("grandpa_gaze", 18, "mini_scene/look_in_the_sky", "mini_scene/thinkig_like_steve")
class GrandpaTinkerScript : GrandpaMiniScene("grandpa_tinker", 35, "woodcutter/choop_wood_collect")
class GrandpaGreetScript : GrandpaMiniScene("grandpa_greet", 2, "joy/joy_jump")
class GrandpaWaveScript : GrandpaMiniScene("grandpa_wave", 1, "joy/joy_jump")
class GrandpaListenScript : GrandpaMiniScene("grandpa_listen", 23, "mini_scene/it_seemed")
class GrandpaWatchScript : GrandpaMiniScene("grandpa_watch", 0, "mini_scene/scratch_head")
class GrandpaHumScript : GrandpaMiniScene("grandpa_hum", 5, "schaman/idle")

class GrandpaStretchScript : GrandpaMiniScene("grandpa_stretch", 3) {
    override fun queueScene() = pushCommand(StretchAction())
}

class GrandpaPauseScript : GrandpaMiniScene("grandpa_pause", 9) {
    override fun queueScene() = pushCommand(StandCommand())
}

class GrandpaWaitScript : GrandpaMiniScene("grandpa_wait", 2) {
    override fun queueScene() {
        pushCommand(StandCommand())
        pushCommand(WaitTask(10))
    }
}

class GrandpaNapScript : GrandpaMiniScene("grandpa_nap", 34, "bench/bench_sit", "bench/sleep/start") {
    override fun queueScene() {
        super.queueScene()
        pushCommand(CallbackTask { ok -> if (ok) soundPlayer.playSound("snore.ogg") })
        for (anim in arrayOf("bench/sleep/default", "bench/sleep/finish", "bench/bench_sit")) pushCommand(AnimationTask(anim))
    }
}

typealias GrandpaRestScript = GrandpaBenchChickenFeedScene
typealias GrandpaRareScript = GrandpaSingleActionScene
typealias GrandpaFavoriteScript = GrandpaCoffeeScene
typealias GrandpaPonderScript = GrandpaWander

fun GrandpaChoreScript() = GrandpaSingleActionScene(1)

/**
 * Side 0 gives single action 4, and side 1 gives action 5.
 */
fun GrandpaSideScript(side: Int) = GrandpaSingleActionScene(4 + side)
