/*
 * Tests the village arena through a full host. Each test starts a Village, changes its conditions
 * (season, wind, rain, special events, the freeze flag) and advances simulated time. It then
 * checks the display tree, the spine tracks and the captured log. The start helper keeps the
 * village so the @After step can stop it and clear the global freeze flag even when a test fails.
 * The special-event tests run each id on a fresh village through Village.trial, which turns each
 * failure into a "name: error" string, so one run reports every failing id.
 */
package script.spine

import animal.Pose
import common.AppConfig
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs
import rs.lib.mp.pixi.Polyline

class VillageArenaTest {
    private var village: Village? = null

    private fun start(season: String = "summer") = Village(season).also { village = it }

    @After
    fun stop() {
        village?.stop()
        // freezeActors lives on a global object, so it is reset here to keep it from carrying over
        // into later tests.
        AppConfig.debug.freezeActors.value = false
    }

    @Test
    fun attachLoadsThePropsAndCreatesAndStartsTheActors() {
        val v = start()
        val names = v.arena.getContainer().children.map { it.name }
        val props = listOf("door_spn", "well_spn", "stump_spn", "tree_spn", "tree_add_spn")
        // The actual child names serve as the failure message. The pig must not be among the
        // children.
        assertTrue(names.toString(), names.containsAll(props + listOf("grandpa", "grandma", "dog", "cat", "horse", "cow", "tractor")) && "pig" !in names)
        // Each actor's routine must have logged its start when the village was attached.
        for (s in listOf("grandpaWander for grandpa", "grandma/routine for grandma", "dog for dog", "cat for cat", "cow/routine for cow", "horse/routine for horse", "tractor for tractor")) {
            assertTrue(s, v.log().contains("[village] start script: $s"))
        }
        assertTrue(v.log().contains("[spine] chickens: track 0 = peck (loop)"))
        v.run(5.0)
        v.stop()
        // The village is already stopped, so @After must skip it.
        village = null
        assertTrue(v.arena.grandpa.isDisposed && v.arena.dog.isDisposed)
        // Disposing an arena that is already disposed throws.
        assertThrows(IllegalStateException::class.java) { v.arena.dispose() }
    }

    @Test
    fun everySpecialEventStartsWhatItNames() {
        // Splits EVENTS on whitespace into id and script pairs; "bucket=grandpa_well" becomes
        // ("bucket", "grandpa_well").
        val ids = EVENTS.trim().split(Regex("\\s+")).map { it.substringBefore('=') to it.substringAfter('=') }
        // 47 EVENTS pairs plus 11 OWN_ROUTINE ids; the total changes if an entry is lost from
        // either list or added to one.
        assertEquals(58, ids.size + OWN_ROUTINE.size)
        val failed = ids.mapNotNull { (id, script) ->
            Village.trial(id, if (id in WINTER) "winter" else "summer") {
                // One second of running before the event, so the village is under way when it
                // arrives.
                run(1.0)
                val from = mark()
                assertTrue("refused", host.specialEvent(id))
                val name = script.removePrefix("~")
                // A leading "~" means the test waits for a "scene name" line instead of "start
                // script: name"; "~grandpa_woodcutter" waits for "scene grandpa_woodcutter".
                assertNotNull("not started", runUntil(if (script[0] == '~') "scene $name" else "start script: $script", 60.0, from))
                if (id in FINISHING) {
                    // A finishing scene counts as done either when grandpa logs its finish or when
                    // a line shows its id with isCancelled=false, within up to 300 s.
                    assertNotNull("not finished", runUntil(300.0, from) { "finish script: $name for grandpa" in it || "id=$name, isCancelled=false" in it })
                    assertFalse("cancelled", log(from).any { "id=$name, isCancelled=true" in it })
                }
                // Thirty more seconds, so that errors raised after the start still fail inside
                // trial.
                run(30.0)
            }
        } + OWN_ROUTINE.mapNotNull { (id, steps) ->
            Village.trial(id, "summer") {
                run(1.0)
                val from = mark()
                assertTrue("refused", host.specialEvent(id))
                var waited = 0
                // Checks the log once per simulated second and gives up after 60 tries.
                while (!inOrder(log(from), steps)) {
                    assertTrue("not in order: $steps", waited++ < 60)
                    run(1.0)
                }
                run(30.0)
            }
        }
        // Comparing with an empty list puts every failure string in the assertion message.
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun specialEventsAreRefusedBeforeAttachAndForUnknownIds() {
        // A landscape that has not been attached refuses even an id the village knows.
        assertFalse(VillageLandscape().specialEvent("fish"))
        assertFalse(start().host.specialEvent("no_such_event"))
    }

    @Test
    fun windMixesTheTreeAndPicksTheStormBySeasonAndStrength() {
        val v = start("winter")
        // In winter, a wind of 10 picks the snow storm loop on track 0.
        v.host.setWind(10f)
        assertTrue(v.log().contains("[spine] tree_add: track 0 = winter_storm_snow2 (loop)"))
        // Track 1's alpha is -0.444 at wind 10 and 0.871 at wind -14: its sign is opposite to the
        // wind's in both checks.
        assertEquals(-0.444f, v.arena.treeSpine!!.state.getCurrent(1)!!.alpha, 0.001f)
        v.host.setSeason("autumn")
        v.host.setWind(-14f)
        assertTrue(v.log().contains("[spine] tree_add: track 0 = autumn_storm_leaf3 (loop)"))
        assertEquals(0.871f, v.arena.treeSpine!!.state.getCurrent(1)!!.alpha, 0.001f)
        v.host.setWind(5f)
        val treeAdd = v.arena.getContainer().getChildByName("tree_add_spn") as skeleton.Actor
        // At a wind of 5, track 0 of tree_add does not loop.
        assertFalse(treeAdd.getSpineObject().state.getCurrent(0)!!.loop)
        // The mark means the storm loop line must be logged again once the wind is strong again.
        val from = v.mark()
        v.host.setWind(-14f)
        assertTrue(v.log(from).contains("[spine] tree_add: track 0 = autumn_storm_leaf3 (loop)"))
    }

    @Test
    fun theDogStandsAgainOnceItsGuardEnds() {
        val v = start()
        v.host.specialEvent("sugar")
        assertNotNull(v.runUntil("finish script: dog_wait for dog", 60.0))
        // When the dog's wait script ends at the end of the sugar event, the dog's pose must be
        // STAND again.
        assertEquals(Pose.STAND, v.arena.dog.pose)
    }

    @Test
    fun grandpaDoesEachPropsWorkAtTheProp() {
        // Each entry is an event id, the prop grandpa must stand by, and the animation prefix that
        // shows he is doing the work.
        val work = listOf(Triple("bucket", "well_spn", "well/take_water"), Triple("tree", "tree_spn", "apple/"),
            Triple("axe", "stump_spn", "woodcutter/"), Triple("pullups", "tree_spn", "pull_up/default"))
        val failed = work.mapNotNull { (id, prop, animation) ->
            Village.trial(id, "summer") {
                host.specialEvent(id)
                assertNotNull("no work", runUntil("grandpa: track 0 = $animation", 120.0))
                val at = arena.getContainer().getChildByName(prop) as skeleton.Actor
                // Within 60 units of the prop on both x and z; the message gives where grandpa
                // stood.
                assertTrue("at ${arena.grandpa.worldX}, ${arena.grandpa.worldZ}", abs(arena.grandpa.worldX - at.worldX) < 60f && abs(arena.grandpa.worldZ - at.worldZ) < 60f)
            }
        }
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun pairedPartsWaitForTheirCue() {
        val v = start()
        v.host.specialEvent("clew")
        assertNotNull(v.runUntil("cat: track 0 = clew/pounce", 60.0))
        // The index range also fails when the throw line is missing (-1), and it requires the
        // throw before the pounce.
        assertTrue(v.log().indexOf("[spine] grandma: track 0 = clew/throw") in 0 until v.log().indexOf("[spine] cat: track 0 = clew/pounce"))
        v.host.specialEvent("mona")
        assertNotNull(v.runUntil("grandpa: track 0 = artist/paint_grandma", 120.0))
        // She holds her pose until he has painted her
        assertTrue(v.runUntil("finish script: grandma/pose", 10.0)!! <= 1.5)
    }

    @Test
    fun backgroundColourAndRainFollowTheConditions() {
        val v = start()
        // Background colour as r, g, b, a: in summer black at alpha 70/255, in winter blue 128/255
        // at alpha 35/255.
        assertArrayEquals(floatArrayOf(0f, 0f, 0f, 70 / 255f), v.arena.getBackgroundColor().v, 1e-6f)
        v.host.setSeason("winter")
        assertArrayEquals(floatArrayOf(0f, 0f, 128 / 255f, 35 / 255f), v.arena.getBackgroundColor().v, 1e-6f)
        v.host.setRain(true)
        assertTrue(v.arena.rainEffects.isPlaying("rain"))
        v.host.setRain(false)
        assertFalse(v.arena.rainEffects.isPlaying("rain"))
        // Shown again, the village plays the rain once more; hidden, it no longer hears the weather
        v.host.reopen()
        v.host.setRain(true)
        assertTrue(v.arena.rainEffects.isPlaying("rain"))
        // After the arena stops, turning rain off and on logs no rain event.
        v.arena.stop()
        val from = v.mark()
        v.host.setRain(false)
        v.host.setRain(true)
        assertFalse(v.log(from).contains("[events] rain"))
    }

    @Test
    fun freezeFlagRebuildsTheActorsStillAndRestartsThemWhenCleared() {
        val v = start()
        val grandpa = v.arena.grandpa
        // Setting the flag notifies its listeners. Within 0.5 s the arena must have replaced
        // grandpa with a new actor that has no script and disposed the old one.
        AppConfig.debug.freezeActors.value = true
        v.run(0.5)
        assertNotSame(grandpa, v.arena.grandpa)
        assertTrue(grandpa.isDisposed)
        assertEquals(null, v.arena.grandpa.script)
        AppConfig.debug.freezeActors.value = false
        v.run(0.5)
        // Clearing the flag must give the new grandpa his wander routine.
        assertTrue(v.arena.grandpa.script is app.grandpa.GrandpaWanderScript)
    }

    @Test
    fun actorTraceLineFollowsTheScriptedActor() {
        val v = start()
        // Turning the trace on adds a "grandpa_trace" polyline, coloured 0x00FF33, to the
        // container.
        v.arena.setActorTrace(v.arena.grandpa, true)
        val trace = v.arena.getContainer().getChildByName("grandpa_trace") as Polyline
        assertEquals(0x00FF33, trace.color)
        v.host.specialEvent("fish")
        v.run(2.0)
        // After 2 s of the fish event, the trace must hold more than 3 points.
        assertTrue(trace.points.size > 3)
        v.arena.setActorTrace(v.arena.grandpa, false)
        // Turning it off takes the polyline out of the container; turning it on again adds a trace
        // under the same name.
        assertFalse(trace in v.arena.getContainer().children)
        v.arena.setActorTrace(v.arena.grandpa, true)
        assertNotNull(v.arena.getContainer().getChildByName("grandpa_trace"))
    }

    companion object {
        /**
         * Ids that need a winter village.
         */
        private val WINTER = setOf("snowman", "ski", "sleigh", "skating", "snowball")
        /**
         * Whitespace-separated id=script pairs.
         */
        private const val EVENTS = """
            snowman=grandpa_snowman sunbathe=sunbathe artist=artist_0 bucket=grandpa_well guitar=bench_guitar
            test_cat=cat/test test_cow=cow/test test_dog=dog/test tractor=tractor test_grandma=grandma/test
            test_grandpa=grandpa/test scythe=scythe sleigh=grandpa_pig_sledding swings=swings/grandma
            tamburin=grandpa_shaman patty_cake=patty_cake/grandma pullups=grandpa_pullups
            1=Dragonfly 2=stork_flight axe=~grandpa_woodcutter cow=cow/routine cup=grandpa_coffee
            ski=grandpa_ski book=bench_book cart=horse/cart duck=duck fish=fish kite=kite
            milk=grandma/milk mona=grandma/pose swim=swim tree=grandpa_apple_tree yoga=grandpa_workout
            bench=bench_bench horse=horse/ride_ photo=photo/grandma spade=spade
            turns=turns balalayka=bench_balalayka snowball=snowball/grandma mushroom=mushroom
            stork_baby=stork_baby thinking=grandpa_wander workout=grandpa_workout
            pig_chase=grandpa_pig_pursuit test_horse=horse/test skating=skating"""

        // Grandpa's scenes that are to run to their end
        private val FINISHING = setOf("snowman", "ski", "sleigh", "cup", "bucket", "axe", "tree", "tamburin", "pullups", "workout", "thinking", "pig_chase")

        // The ids that run in an actor's own routine: what each starts, as patterns of the log's lines in their order
        private val OWN_ROUTINE = mapOf(
            "grandma_cat_play" to listOf("start script: cat_play_grandma/grandma for grandma", "cat: track 0 = cat_play/"),
            "cat" to listOf("id=cat, isCancelled=true", "start script: cat for cat"),
            "clew" to listOf("start script: grandma/clew for grandma", "cat: track 0 = clew/bat"),
            "cat_roof" to listOf("cat: track 0 = roof/"),
            "cat_fight" to listOf("id=cat, isCancelled=true", "start script: cat for cat", "id=cat, isCancelled=false", "start script: cat for cat"),
            "bone" to listOf("dog: track 0 = bone/dig", "\\[sound] dog_bark.ogg", "dog: track 0 = bone/gnaw"),
            "sugar" to listOf("grandpa: track 0 = sugar/throw", "dog: track 0 = sugar/catch"),
            "sausage" to listOf("dog: track 0 = sausage/beg", "grandpa: track 0 = sausage/give"),
            "dog_play" to listOf("dog: track 0 = stick/wait", "grandpa: track 0 = stick/throw"),
            "dog" to listOf("id=dog, isCancelled=true", "start script: dog for dog"),
            "grandma" to listOf("id=grandma/routine, isCancelled=true", "start script: (grandma/milk|grandma/clew|grandma/test|spawn) for grandma"))

        // Each pattern matches a line after the one the pattern before it matched
        private fun inOrder(lines: List<String>, patterns: List<String>): Boolean {
            // i is the index of the next pattern to match. Each line can move it on by at most
            // one, so each pattern has to match a later line than the pattern before it.
            var i = 0
            // Patterns are regular expressions, hence "\\[sound]" and the alternation in the
            // grandma entry. With patterns [a, b] and lines "b", "a", "b", the second line moves i
            // to 1 and the third to 2, so the result is true.
            for (line in lines) if (i < patterns.size && Regex(patterns[i]).containsMatchIn(line)) i++
            return i == patterns.size
        }
    }
}
