/*
 * Tests a spine script actor on the village's grandpa, against a live host. Some tests build a
 * Probe, attach it to grandpa and call its methods directly. Others start a Probe or RepeatScript
 * with grandpa.startScript, advance simulated time with the village's run and runUntil, and read
 * the captured log. Each test instance gets its own Village, and the @After step stops it, which
 * also puts standard output back.
 */
package script.spine

import app.grandpa.GrandpaWanderScript
import env.AppRuntime
import interaction.Interaction
import math.Vec2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import repeat.RepeatScript
import task.DelayTask
import task.MoveToTask
import task.PlayAnimationTask

class ScriptSpineActorTest {
    private val v = Village()
    private val grandpa = v.arena.grandpa

    // A scene on grandpa: onStart fills its queue as the scenes do
    private class Probe(private val fill: Probe.() -> Unit = {}) : ScriptSpineActor("probe") {
        // Counts onAIInterrupted calls, so the AI test can tell an interrupted extract from the
        // extract of a completed interaction.
        var interrupted = 0

        override fun onStart() = fill()

        override fun onAIInterrupted() {
            interrupted++
        }
    }

    /**
     * Sets the actor but never passes the probe to startScript, so its queue does not run while
     * the tests call its methods.
     */
    private fun probe() = Probe().also { it.actor = grandpa }

    @After
    fun stop() = v.stop()

    @Test
    fun queueRunsItsTasksInTurnWalksThenFinishesAndTheRoutineComesBack() {
        // Stores v.seconds at the moment the callback runs; v.seconds grows only through run
        // calls, so this is simulated time.
        var calledAt = 0.0
        val from = v.mark()
        val x = grandpa.worldX + 100f
        grandpa.startScript(Probe {
            addPlayAnimation("wave")
            enqueueDelay(500)
            enqueueCallback { calledAt = v.seconds }
            startWalking()
            pushCommand(MoveToTask(Vec2(x, grandpa.worldZ)))
        })
        // Polls in 0.1 s steps for up to 20 s and reads only log lines written after from.
        assertNotNull(v.runUntil("finish script: probe for grandpa", 20.0, from))
        assertTrue(v.log().contains("[spine] grandpa: track 0 = wave"))
        // The callback is queued after the wave task and the 500 ms delay, and it must not run
        // before 1.5 s.
        assertTrue(calledAt >= 1.5)
        // The walk must end within 1 world unit of the target x.
        assertEquals(x, grandpa.worldX, 1f)
        // Half a second after the finish, grandpa's routine script must be running again.
        v.run(0.5)
        assertTrue(grandpa.script is GrandpaWanderScript)
    }

    @Test
    fun transitionDelaysFlagsPenaltyAndRemainingDistance() {
        val p = probe()
        p.startWalking()
        // Both calls below expect no transition delay: an empty from-animation and a flip within
        // one walk direction.
        assertEquals(0f, p.getTransitionDelay("", "stand"), 0f)
        assertEquals(0f, p.getTransitionDelay("walk/0_flip_1", "walk/0"), 0f)
        assertEquals(0f, p.getTransitionDelay("rotation/0", "rotation/90"), 0f)
        // Only the step from standing into a walk costs a delay here, 0.25 s.
        assertEquals(0.25f, p.getTransitionDelay("stand", "walk/0"), 0f)
        // With no transition animations the caller still hears that none was blended
        var blended: Boolean? = null
        p.runTransitionAnimations("stand", "wave", false) { blended = it }
        assertEquals(false, blended)
        // 5u is binary 101, so hasFlag(4) sees bit 2 set (5 and 4 give 4) and hasFlag(2) sees it
        // clear (5 and 2 give 0).
        p.flags = 5u
        assertTrue(p.hasFlag(4))
        assertFalse(p.hasFlag(2))
        assertEquals(25f, p.getPenaltyAt(Vec2(-1000f, 650f)), 1e-4f)
        assertEquals(21.09f, p.getPenaltyAt(Vec2(-735f, 650f)), 0.01f)
        assertEquals(0f, p.getPenaltyAt(Vec2(0f, 0f)), 0f)
        // With no move under way, remainingDistance is zero.
        assertEquals(0f, p.remainingDistance, 0f)
        val target = Vec2(grandpa.worldX + 270f, grandpa.worldZ)
        val walker = Probe { speed = 135f; pushCommand(MoveToTask(target)) }
        grandpa.startScript(walker)
        v.run(0.5)
        // The straight-line distance from the walker's current position to the target, in world
        // units, computed from the x and z parts of the difference.
        val d = target.minus(walker.worldPosOffset()).let { Math.hypot(it.v[0].toDouble(), it.v[1].toDouble()).toFloat() }
        // After 0.5 s the walker has started but not arrived, out of a 270 unit walk.
        assertTrue(d in 1f..269f)
        // remainingDistance is that distance divided by world scale times speed; at scale 1, a 135
        // unit gap gives 1.0.
        assertEquals(d / (grandpa.getWorldScale() * 135f), walker.remainingDistance, 1e-3f)
    }

    @Test
    fun thinkingMoreThan200TimesInOneSecondThrows() {
        val p = probe()
        // Each pass sets the clock a whole second later, so each batch of 200 calls lands in its
        // own second and none of them throws.
        for (second in 1..3) {
            AppRuntime.timeMs = second * 1000L
            repeat(200) { p.limitThinkCycles() }
        }
        AppRuntime.timeMs = 4000L
        // 250 calls within one second go over the limit and must throw.
        assertThrows(IllegalStateException::class.java) { repeat(250) { p.limitThinkCycles() } }
    }

    @Test
    fun injectedAiStartsAndIsExtractedOnlyByItsOwnCallback() {
        val p = probe()
        // Extracting when nothing has been injected throws.
        assertThrows(IllegalStateException::class.java) { p.extractAI() }
        val ai = object : Interaction<ScriptSpineActor, Unit>() {}
        val callback: (Boolean) -> Unit = {}
        p.injectAI(ai, callback)
        assertTrue(ai.isStarted())
        // A new lambda is not the callback that was registered with the AI, so nothing is
        // extracted.
        assertFalse(p.extractAIIfMatches {})
        assertTrue(p.extractAIIfMatches(callback))
        assertNull(p.pendingCallback)
        // Extracting an AI that is still running counts one interruption.
        assertEquals(1, p.interrupted)
        val done = object : Interaction<ScriptSpineActor, Unit>() {}
        p.injectAI(done, callback)
        // Once the interaction has completed, extracting it adds no interruption, and the count
        // stays at 1.
        done.complete(Unit)
        p.extractAI()
        assertEquals(1, p.interrupted)
    }

    @Test
    fun enqueueCommandStartsOnlyAnEmptyQueue() {
        val p = probe()
        p.enqueueCommand(DelayTask(100))
        // The first command started the empty queue; while that delay is pending, a second
        // enqueueCommand throws.
        assertThrows(IllegalStateException::class.java) { p.enqueueCommand(DelayTask(100)) }
    }

    @Test
    fun repeatWrapperRerunsItsTaskUntilCancelledAndGivesItsFlagsToAScript() {
        val from = v.mark()
        val wrapper = RepeatScript(PlayAnimationTask("wave"))
        grandpa.startScript(wrapper)
        v.run(3.5)
        // Over 3.5 s the wrapper must play its single task at least three times.
        assertTrue(v.log(from).count { it == "[spine] grandpa: track 0 = wave" } >= 3)
        wrapper.cancel()
        assertTrue(wrapper.isFinished)
        val part = Probe { addPlayAnimation("wave") }.also { it.actor = grandpa }
        // The 3u flags on the wrapper must reach the scene it wraps, and the pair must end without
        // being cancelled.
        val scene = RepeatScript(part).also { it.flags = 3u }
        grandpa.startScript(scene)
        v.run(2.0)
        assertEquals(3u, part.flags)
        assertTrue(part.isFinished && scene.isFinished && !scene.isCancelled)
    }
}
