package app.grandpa

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import people.SpawnScript
import repeat.RepeatScript
import script.spine.Village
import script.spine.VillageArena

class GrandpaScenesTest {
    private var village: Village? = null

    private fun start(season: String = "summer") = Village(season).also { village = it }

    @After
    fun stop() {
        village?.stop()
    }

    private fun scene(season: String, who: String, id: String, begin: VillageArena.() -> Unit) = Village.trial(id, season) {
        run(1.0)
        val from = mark()
        arena.begin()
        assertNotNull("not started", runUntil(5.0, from) { "script: $id for $who" in it || "$who: scene $id" in it })
        assertNotNull("not finished", runUntil(300.0, from) { "finish script: $id for $who" in it || "id=$id, isCancelled=false" in it })
        assertFalse("cancelled", log(from).any { "id=$id, isCancelled=true" in it })
    }

    @Test
    fun everySceneRunsFromItsStartToItsEnd() {
        // The scenes the special events test does not run to their end
        val failed = (0..5).mapNotNull { i -> scene("summer", "grandpa", "grandpa_single_action") { grandpa.startScript(GrandpaSingleActionScene(i)) }?.let { "$i $it" } } +
            listOfNotNull(
                scene("winter", "grandpa", "grandpa_winter_fishing") { specialEvent("fish") },
                scene("summer", "grandpa", "grandpa_single_animation") { grandpa.startScript(GrandpaSingleAnimationScene("mini_scene/look_in_the_sky")) },
                scene("summer", "grandpa", "grandpa_bench_chicken_feed") { grandpa.startScript(GrandpaBenchChickenFeedScene()) },
                scene("summer", "grandma", "grandma_knit") { grandma.startScript(SpawnScript(GrandmaKnitScene.GrandmaKnitCompanion())) })
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun idleLoopPicksWithin20To30Seconds() {
        val v = start()
        // A weighted pick or a planned walk starts a script; a visit reserves grandpa; an outing sets off
        val waited = v.runUntil(31.0) {
            it.startsWith("[village] start script: ") && it.endsWith(" for grandpa") && "grandpaWander" !in it ||
                it.startsWith("grandpa: reserved for ") || it.startsWith("grandpa: outing ")
        }
        assertTrue("$waited", waited != null && waited >= 20.0)
    }

    @Test
    fun appleTreeShakesTheSeasonsTree() {
        val shaken = mapOf("winter" to "kick_winter_tree", "autumn" to "kick_autumn_tree", "summer" to "kick_apple_tree")
        for ((season, kick) in shaken) {
            val v = Village(season)
            try {
                val from = v.mark()
                v.host.specialEvent("tree")
                v.run(60.0)
                val tree = v.log(from).filter { it.startsWith("[spine] tree: track 0 = ") && !it.endsWith("(loop)") }.map { it.substringAfter("= ") }.toSet()
                val treeAdd = v.log(from).filter { it.startsWith("[spine] tree_add: track 0 = ") && !it.endsWith("(loop)") }.map { it.substringAfter("= ") }.toSet()
                assertTrue("$season $tree", kick in tree && (shaken.values - kick).none { it in tree })
                when (season) {
                    "winter" -> assertTrue("$tree $treeAdd", "shake_winter_tree_mega" in tree && "kick_winter_tree" in treeAdd)
                    "autumn" -> assertTrue(treeAdd.all { it == "shake_autumn_tree_mega" })
                    else -> assertEquals(emptySet<String>(), treeAdd)
                }
                assertEquals(kick == "kick_winter_tree", v.log(from).contains("[spine] grandpa: track 0 = mini_scene/kick_the_winter_tree"))
            } finally {
                v.stop()
            }
        }
    }

    @Test
    fun skiSpeedFollowsThePushFramesOfEachClip() {
        val v = start("winter")
        val grandpa = v.arena.grandpa
        grandpa.startScript(GrandpaSkiScene())
        v.run(0.1)
        val track = grandpa.getSpineObject().state.setAnimation(0, "ski/push2", true)
        fun at(name: String, frame: Int): Float {
            track.trackTime = frame / 30f
            return grandpa.getSpeedFor(name, 0f) / 30f
        }
        assertEquals(listOf(12f, 0f, 12f), listOf(5, 20, 50).map { at("ski/push2", it) })
        assertEquals(listOf(8f, 0f, 8f), listOf(5, 20, 40).map { at("ski/walk2", it) })
        assertEquals(listOf(5f, 0f, 5f), listOf(15, 25, 40).map { at("ski/walk", it) })
        assertTrue(at("stand", 5).isNaN())
    }

    @Test
    fun pairScenesMarkBothPartsWithTheirFlags() {
        val v = start()
        val a = v.arena
        v.run(1.0)
        a.startPattyCake()
        val visit = a.grandma.script as RepeatScript
        assertTrue(visit.joint && visit.flags == 0u && visit.sceneName != null)
        assertFalse(a.grandpa.isAvailableFor("other"))
        v.stop()
        village = null
        val w = start()
        w.run(1.0)
        w.host.specialEvent("photo")
        val photo = w.arena.grandma.script as RepeatScript
        assertTrue(photo.joint && photo.flags == 1u)
        assertTrue(w.arena.grandpa.mainScript.hasChildren())
    }

    @Test
    fun aVisitFromTheIdleLoopPlaysGrandpasPartToItsEnd() {
        val v = start()
        v.run(1.0)
        // The loop starts it from its think, with nothing queued after it
        v.arena.grandpa.mainScript.commandQueue.cancel()
        val from = v.mark()
        v.arena.startVisit()
        assertNotNull(v.runUntil("[spine] grandpa: track 0 = patty_cake/end", 120.0, from))
    }
}
