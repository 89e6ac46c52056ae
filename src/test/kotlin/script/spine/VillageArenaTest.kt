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
import rs.lib.mp.pixi.Polyline

class VillageArenaTest {
    private var village: Village? = null

    private fun start(season: String = "summer") = Village(season).also { village = it }

    @After
    fun stop() {
        village?.stop()
        AppConfig.debug.freezeActors.value = false
    }

    @Test
    fun attachLoadsThePropsAndCreatesAndStartsTheActors() {
        val v = start()
        val names = v.arena.getContainer().children.map { it.name }
        val props = listOf("door_spn", "well_spn", "stump_spn", "tree_spn", "tree_add_spn")
        assertTrue(names.toString(), names.containsAll(props + listOf("grandpa", "grandma", "dog", "cat", "horse", "cow", "tractor")) && "pig" !in names)
        for (s in listOf("grandpaWander for grandpa", "grandma/routine for grandma", "dog for dog", "cat for cat", "cow/routine for cow", "horse/routine for horse", "tractor for tractor")) {
            assertTrue(s, v.log().contains("[village] start script: $s"))
        }
        assertTrue(v.log().contains("[spine] chickens: track 0 = peck (loop)"))
        v.run(5.0)
        v.stop()
        village = null
        assertTrue(v.arena.grandpa.isDisposed && v.arena.dog.isDisposed)
        assertThrows(IllegalStateException::class.java) { v.arena.dispose() }
    }

    @Test
    fun everySpecialEventStartsWhatItNames() {
        val ids = EVENTS.trim().split(Regex("\\s+")).map { it.substringBefore('=') to it.substringAfter('=') }
        assertEquals(58, ids.size)
        val failed = ids.mapNotNull { (id, script) ->
            Village.trial(id, if (id in WINTER) "winter" else "summer") {
                run(1.0)
                val from = mark()
                assertTrue("refused", host.specialEvent(id))
                assertNotNull("not started", runUntil(if (script[0] == '~') "scene ${script.drop(1)}" else "start script: $script", 60.0, from))
                run(30.0)
            }
        }
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun specialEventsAreRefusedBeforeAttachAndForUnknownIds() {
        assertFalse(VillageLandscape().specialEvent("fish"))
        assertFalse(start().host.specialEvent("no_such_event"))
    }

    @Test
    fun windMixesTheTreeAndPicksTheStormBySeasonAndStrength() {
        val v = start("winter")
        v.host.setWind(10f)
        assertTrue(v.log().contains("[spine] tree_add: track 0 = winter_storm_snow2 (loop)"))
        assertEquals(-0.444f, v.arena.treeSpine!!.state.getCurrent(1)!!.alpha, 0.001f)
        v.host.setSeason("autumn")
        v.host.setWind(-14f)
        assertTrue(v.log().contains("[spine] tree_add: track 0 = autumn_storm_leaf3 (loop)"))
        assertEquals(0.871f, v.arena.treeSpine!!.state.getCurrent(1)!!.alpha, 0.001f)
        v.host.setWind(5f)
        val treeAdd = v.arena.getContainer().getChildByName("tree_add_spn") as skeleton.Actor
        assertFalse(treeAdd.getSpineObject().state.getCurrent(0)!!.loop)
        val from = v.mark()
        v.host.setWind(-14f)
        assertTrue(v.log(from).contains("[spine] tree_add: track 0 = autumn_storm_leaf3 (loop)"))
    }

    @Test
    fun theDogStandsAgainOnceItsGuardEnds() {
        val v = start()
        v.host.specialEvent("sugar")
        assertNotNull(v.runUntil("finish script: dog_wait for dog", 60.0))
        assertEquals(Pose.STAND, v.arena.dog.pose)
    }

    @Test
    fun backgroundColourAndRainFollowTheConditions() {
        val v = start()
        assertArrayEquals(floatArrayOf(0f, 0f, 0f, 70 / 255f), v.arena.getBackgroundColor().v, 1e-6f)
        v.host.setSeason("winter")
        assertArrayEquals(floatArrayOf(0f, 0f, 128 / 255f, 35 / 255f), v.arena.getBackgroundColor().v, 1e-6f)
        v.host.setRain(true)
        assertTrue(v.arena.rainEffects.isPlaying("rain"))
        v.host.setRain(false)
        assertFalse(v.arena.rainEffects.isPlaying("rain"))
    }

    @Test
    fun freezeFlagRebuildsTheActorsStillAndRestartsThemWhenCleared() {
        val v = start()
        val grandpa = v.arena.grandpa
        AppConfig.debug.freezeActors.value = true
        v.run(0.5)
        assertNotSame(grandpa, v.arena.grandpa)
        assertTrue(grandpa.isDisposed)
        assertEquals(null, v.arena.grandpa.script)
        AppConfig.debug.freezeActors.value = false
        v.run(0.5)
        assertTrue(v.arena.grandpa.script is app.grandpa.GrandpaWanderScript)
    }

    @Test
    fun actorTraceLineFollowsTheScriptedActor() {
        val v = start()
        v.arena.setActorTrace(v.arena.grandpa, true)
        val trace = v.arena.getContainer().getChildByName("grandpa_trace") as Polyline
        assertEquals(0x00FF33, trace.color)
        v.host.specialEvent("fish")
        v.run(2.0)
        assertTrue(trace.points.size > 3)
        v.arena.setActorTrace(v.arena.grandpa, false)
        assertFalse(trace in v.arena.getContainer().children)
    }

    companion object {
        private val WINTER = setOf("snowman", "ski", "sleigh", "skating", "snowball")
        private const val EVENTS = """
            snowman=grandpa_snowman sunbathe=sunbathe artist=artist_0 bucket=grandpa_well guitar=bench_guitar
            test_cat=cat/test test_cow=cow/test test_dog=dog/test tractor=tractor test_grandma=grandma/test
            test_grandpa=grandpa/test scythe=scythe sleigh=grandpa_pig_sledding swings=swings/grandma
            grandma_cat_play=cat tamburin=grandpa_shaman patty_cake=patty_cake/grandma pullups=grandpa_pullups
            1=Dragonfly 2=stork_flight axe=~grandpa_woodcutter cat=cat cow=cow/routine cup=grandpa_coffee dog=dog
            ski=grandpa_ski bone=dog book=bench_book cart=horse/cart clew=cat duck=duck fish=fish kite=kite
            milk=grandma/milk mona=grandma/pose swim=swim tree=grandpa_apple_tree yoga=grandpa_workout
            cat_roof=cat bench=bench_bench horse=horse/ride_ photo=photo/grandma spade=spade sugar=dog
            turns=turns grandma=grandma balalayka=bench_balalayka snowball=snowball/grandma mushroom=mushroom
            dog_play=dog stork_baby=stork_baby thinking=grandpa_wander cat_fight=cat workout=grandpa_workout
            pig_chase=grandpa_pig_pursuit sausage=dog test_horse=horse/test skating=skating"""
    }
}
