/*
 * Runs a bench scene in which the actor leaves the house if inside, moves to a seat offset on the
 * bench, sits, feeds the chickens, then keeps picking idle bench animations until rain or a time
 * limit ends it. doStart queues the first tasks. Each time the queue drains, onTasksFinished
 * either adds one more idle animation or queues the walk home and the finish. A "rain" event from
 * the event hub sets rainStarted and switches the gait to running, so the next drain sends the
 * actor home. The subscription is dropped in doFinish.
 */
package app.grandpa

import skeleton.AnimationOptions as AnimationRequest
import app.grandpa.GrandpaActor.HomeTask as EnterHouseTask
import task.FinishTask
import task.GaitTask
import task.WalkTask as GoToPointTask
import task.MoveTask
import task.Task
import random.WeightedRandom
import math.Vec2
import events.EventHub
import rs.lib.mp.spine.SpineTrackEntry

class GrandpaBenchChickenFeedScene : GrandpaBase("grandpa_bench_chicken_feed"), EventHub.Listener<EventHub.Event> {
    /**
     * Only index 0, the sit animation, is read here.
     */
    private val benchAnims = arrayOf("bench/bench_sit", "bench/bench_idle_1", "bench/bench_idle_2", "bench/bench_idle_feed_chicken")
    private var rainStarted = false
    /**
     * Shared by every AnimAction; start sets it back to true so each feed animation feeds the
     * chickens once.
     */
    private var feedPending : Boolean = true

    inner class AnimAction(private val name: String) : Task() {
        override fun taskName() : String { return "action($name)" }

        override fun update(dt: Float) {
            val trackEntry: SpineTrackEntry? = animator().trackEntries()[0]
            // Feeding happens once per feed animation, at the first update where more than half
            // the track has played, e.g. time 1.1 of a 2.0 duration.
            if (name == "bench/bench_idle_feed_chicken" && feedPending && trackEntry != null) {
                if (trackEntry.trackTime / trackEntry.trackDuration > 0.5f) {
                    village().chickens().feed(34)
                    feedPending = false
                }
            }

            waitForTrack(0, dt)
            updateIdle(dt)
        }

        override fun start() {
            feedPending = true
            animController().setAnimation(0, name, false)
        }
    }

    inner class GetUpAction : Task() {
        override fun taskName() : String { return "getup" }

        override fun update(dt: Float) {
            waitForTrack(0, dt)
            updateIdle(dt)
        }

        override fun start() {
            animController().play(0, AnimationRequest("bench/bench_sit", false, false, true))
        }
    }

    inner class SitAction : Task() {
        override fun taskName() : String { return "sit" }

        override fun update(dt: Float) {
            waitForTrack(0, dt)
            updateIdle(dt)
        }

        override fun start() {
            animController().setAnimation(0, benchAnims[0], false)
        }
    }

    /**
     * Feed chicken has weight 2 of a total of 4, so about half the idle picks feed and each other
     * idle gets about a quarter.
     */
    private val idleSelector = WeightedRandom(arrayOf(
            1.0f to "bench/bench_idle_1",
            1.0f to "bench/bench_idle_2",
            2.0f to "bench/bench_idle_feed_chicken"
    ))

    override fun onTasksFinished() {
        // Idling continues while no rain has come and elapsed time is at most 120. One idle is
        // added at a time so this check runs again after each animation.
        if (!rainStarted && !(elapsedTime() > 120.0f)) {
            addTask(AnimAction(idleSelector.next()))
        } else {
            addTask(GetUpAction())
            // Walk graph node 2 is the same node the door actions of GrandpaSingleActionScene use.
            val goToDoor = GoToPointTask(2)
            addTask(goToDoor)
            addTask(EnterHouseTask())
            addTask(createFinalTask())
            addTask(FinishTask())
        }
    }

    fun onRainEvent(event: EventHub.Event) {
        if (event.type() == "rain") {
            rainStarted = true
            addTask(GaitTask("run"))
        }
    }

    override fun doFinish() {
        super.doFinish()
        events().unsubscribe(this)
    }

    override fun onEvent(e: EventHub.Event) {
        onRainEvent(e)
    }

    override fun doStart() {
        motion().setEnabled(false)
        participants().add(village().bench())
        initWalk()
        // The actor only leaves the house when home reports inside and the creature is not already
        // outside.
        if (home().isInside() && !creature().isOutside()) {
            addTask(GrandpaBase.ExitHouseTask())
        }

        val seatX = village().seats().seatX(actor())
        val offset = Vec2(seatX, 65.0f)
        // The target offset is this actor's seatX from the village seats and 65 on the second
        // axis.
        val moveToSeat = MoveTask(34, MoveTask.Mode.MOVE_OFFSET)
        moveToSeat.setOffset(offset)
        addTask(moveToSeat)
        addTask(SitAction())
        addTask(AnimAction("bench/bench_idle_feed_chicken"))
        super.doStart()
        events().subscribe("rain", this)
    }

    override fun getTurnAnimation(walkAnim: String, flipped: Boolean): String? {
        // While on the sit animation, a flipped actor turns with "rotation/0" and an unflipped one
        // gets no turn animation.
        if (walkAnim == "bench/bench_sit") {
            if (flipped) {
                return "rotation/0"
            }
            return null
        }

        return super.getTurnAnimation(walkAnim, flipped)
    }

    override fun getMixDuration(cur: String, next: String): Float {
        // Replaying the sit animation over itself blends in 0.1 instead of the default mix.
        if (cur == next && cur == "bench/bench_sit") {
            return 0.1f
        } else {
            return super.getMixDuration(cur, next)
        }
    }

    companion object
}
