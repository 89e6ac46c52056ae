/*
 * Runs grandpa's and grandma's scenes in a simulated village and checks them through the log lines
 * the village writes. Most tests build a Village for a season and start a scene, either by special
 * event or by handing a script to a character. They advance simulated time with run or runUntil
 * and inspect the log lines written after a mark. start remembers the village so the After hook
 * can stop it. scene runs one trial and returns its failure, and isPick recognises the idle loop's
 * choices.
 */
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
    /**
     * This is set by start and stopped after each test. Tests that build their own Village stop it
     * themselves in a finally block.
     */
    private var village: Village? = null

    private fun start(season: String = "summer") = Village(season).also { village = it }

    @After
    fun stop() {
        village?.stop()
    }

    /**
     * Each trial first runs one second of village time and then begins the scene through the arena
     * receiver. Callers treat a non-null result from Village.trial as a failure.
     */
    private fun scene(season: String, who: String, id: String, begin: VillageArena.() -> Unit) = Village.trial(id, season) {
        run(1.0)
        val from = mark()
        arena.begin()
        // Either a script start line or the character's scene line counts as a start, and it must
        // appear within 5 seconds of the mark.
        assertNotNull("not started", runUntil(5.0, from) { "script: $id for $who" in it || "$who: scene $id" in it })
        // The end is either a finish line or an end report with isCancelled=false, and it must
        // come within 300 seconds.
        assertNotNull("not finished", runUntil(300.0, from) { "finish script: $id for $who" in it || "id=$id, isCancelled=false" in it })
        // A cancelled end anywhere after the mark fails the trial, even when a finish line also
        // appeared.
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
        // Each failure carries its label, and the six single actions carry their index 0 to 5, so
        // one assert reports every failing scene at once.
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun idleLoopPicksWithin20To30Seconds() {
        val v = start()
        // Runs for up to 31 seconds until the first pick. The result is taken as the time waited,
        // so a pick before 20 seconds or no pick at all fails.
        val waited = v.runUntil(31.0) { isPick(it) }
        assertTrue("$waited", waited != null && waited >= 20.0)
    }

    @Test
    fun appleTreeShakesTheSeasonsTree() {
        // Each season maps to the one kick clip the tree should play, and the other seasons' kick
        // clips must not appear.
        val shaken = mapOf("winter" to "kick_winter_tree", "autumn" to "kick_autumn_tree", "summer" to "kick_apple_tree")
        for ((season, kick) in shaken) {
            val v = Village(season)
            try {
                val from = v.mark()
                v.host.specialEvent("tree")
                v.run(60.0)
                // Looped entries are dropped, so only the one-shot animations on track 0 of the
                // tree and tree_add skeletons are compared.
                val tree = v.log(from).filter { it.startsWith("[spine] tree: track 0 = ") && !it.endsWith("(loop)") }.map { it.substringAfter("= ") }.toSet()
                val treeAdd = v.log(from).filter { it.startsWith("[spine] tree_add: track 0 = ") && !it.endsWith("(loop)") }.map { it.substringAfter("= ") }.toSet()
                assertTrue("$season $tree", kick in tree && (shaken.values - kick).none { it in tree })
                // Winter also plays the mega shake on the tree and its kick on tree_add. Autumn
                // plays only the mega shake on tree_add, and summer plays nothing there.
                when (season) {
                    "winter" -> assertTrue("$tree $treeAdd", "shake_winter_tree_mega" in tree && "kick_winter_tree" in treeAdd)
                    "autumn" -> assertTrue(treeAdd.all { it == "shake_autumn_tree_mega" })
                    else -> assertEquals(emptySet<String>(), treeAdd)
                }
                // Grandpa plays his own kick clip only in winter.
                assertEquals(kick == "kick_winter_tree", v.log(from).contains("[spine] grandpa: track 0 = mini_scene/kick_the_winter_tree"))
            } finally {
                v.stop()
            }
        }
    }

    @Test
    fun rainSendsHimHomeAtOnceUnderAnUmbrellaOpenedOnce() {
        // This is the exact attach line, counted below so the umbrella is opened only once.
        val umbrella = "[props] grandpa: attach umbrella on hand0/0"
        // Each event keeps grandpa busy outdoors for 8 seconds before rain starts. Rain must then
        // bring the umbrella within 2 seconds and the scene's finish within 40.
        val failed = listOf("thinking", "tree").mapNotNull { event ->
            Village.trial(event, "summer") {
                host.specialEvent(event)
                run(8.0)
                val from = mark()
                host.setRain(true)
                assertNotNull("no umbrella", runUntil(umbrella, 2.0, from))
                assertNotNull("not finished", runUntil("finish script: grandpa_", 40.0, from))
                assertEquals(1, log(from).count { it == umbrella })
            }
        }
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun skiSpeedFollowsThePushFramesOfEachClip() {
        val v = start("winter")
        val grandpa = v.arena.grandpa
        grandpa.startScript(GrandpaSkiScene())
        v.run(0.1)
        // The push2 clip is forced onto track 0. at sets this track's time to frame / 30 seconds,
        // so frame 45 is 1.5 s, and divides the reported speed by 30.
        val track = grandpa.getSpineObject().state.setAnimation(0, "ski/push2", true)
        fun at(name: String, frame: Int): Float {
            track.trackTime = frame / 30f
            return grandpa.getSpeedFor(name, 0f) / 30f
        }
        // Speed is 12 inside push2's push frames and 0 between them, walk2 gives 8 and walk gives
        // 5. The stand clip gives NaN rather than zero.
        assertEquals(listOf(12f, 0f, 12f), listOf(5, 20, 50).map { at("ski/push2", it) })
        assertEquals(listOf(8f, 0f, 8f), listOf(5, 20, 40).map { at("ski/walk2", it) })
        assertEquals(listOf(5f, 0f, 5f), listOf(15, 25, 40).map { at("ski/walk", it) })
        assertTrue(at("stand", 5).isNaN())
    }

    @Test
    fun aCaughtGoldFishGlows() {
        val v = start("winter")
        val fishing = WinterFishingScene()
        v.arena.grandpa.startScript(fishing)
        v.run(0.5)
        val skeleton = v.arena.grandpa.getSpineObject().skeleton
        val success = fishing.FishingStepAction("winter_fishing/success")
        // begin is repeated until the glare slot holds the glare_1 attachment, and then one update
        // applies the step, so the fish and glare slots get colours.
        while (skeleton.attachments["fx_0003_glare_3"] != "fx_0003_glare_1") success.begin(fishing)
        success.update(0.1f)
        assertTrue(skeleton.slotColors.keys.containsAll(listOf("fish", "fx_0003_glare_3")))
    }

    @Test
    fun theIceFishingsStateGoesWhenItEnds() {
        val v = start("winter")
        val fishing = WinterFishingScene()
        v.arena.grandpa.startScript(fishing)
        v.run(0.5)
        // The fishing scene registers a fishing entry in the event hub while it runs, and
        // cancelling it removes that entry at once, with no extra simulated time.
        assertTrue(v.arena.eventHub.has("fishing"))
        fishing.cancel()
        assertFalse(v.arena.eventHub.has("fishing"))
    }

    @Test
    fun pairScenesMarkBothPartsWithTheirFlags() {
        val v = start()
        val a = v.arena
        v.run(1.0)
        a.startPattyCake()
        val visit = a.grandma.script as RepeatScript
        // Patty cake makes grandma's script a joint repeat with flags 0 and a scene name, and
        // grandpa then refuses requests from others.
        assertTrue(visit.joint && visit.flags == 0u && visit.sceneName != null)
        assertFalse(a.grandpa.isAvailableFor("other"))
        v.stop()
        // This is cleared after stopping v by hand, so the After hook stops only the second
        // village.
        village = null
        val w = start()
        w.run(1.0)
        w.host.specialEvent("photo")
        val photo = w.arena.grandma.script as RepeatScript
        // The photo event's joint repeat carries flag 1, and grandpa's main script gains children.
        assertTrue(photo.joint && photo.flags == 1u)
        assertTrue(w.arena.grandpa.mainScript.hasChildren())
    }

    @Test
    fun theIdleLoopGoesOnAfterAVisitAndAnOuting() {
        val v = start()
        val grandpa = v.arena.grandpa
        v.run(1.0)
        // The loop starts the visit from its think, with nothing queued after it
        grandpa.mainScript.commandQueue.cancel()
        var from = v.mark()
        v.arena.startVisit()
        assertNotNull(v.runUntil("[spine] grandpa: track 0 = patty_cake/end", 120.0, from))
        // After the visit ends, a new pick must come within 31 seconds.
        assertNotNull("no pick after the visit", v.runUntil(31.0) { isPick(it) })
        // On the road, the loop's choices made at once come to an outing
        from = v.mark()
        var tries = 0
        // Forces up to 300 choices, each on a fresh wander loop, until an outing line appears in
        // the log.
        while (v.log(from).none { it.startsWith("grandpa: outing ") } && tries++ < 300) {
            // A visit the loop chose plays to its end first
            while (grandpa.scene != null) v.run(0.1)
            val loop = GrandpaWanderScript()
            grandpa.runScript(loop)
            // The point x -1100, z 400 is VillageLayout.position(0), the first node of the road
            // track.
            grandpa.worldX = -1100f
            grandpa.worldZ = 400f
            // Cancelling the queue and restarting the choice makes the loop choose from this road
            // position within the 0.02 s run.
            loop.commandQueue.cancel()
            loop.restartChoice()
            v.run(0.02)
        }
        // The outing is a repeat script that must finish within 60 seconds, after which grandpa
        // must be idle and pick again.
        assertNotNull("no outing", v.runUntil(60.0, from) { "finish script: repeat for grandpa" in it })
        assertTrue("not idle after the outing", grandpa.isIdle())
        assertNotNull("no pick after the outing", v.runUntil(31.0) { isPick(it) })
        // A door scene leaves him hidden at the door: the loop brings him out and picks again
        grandpa.startScript(GrandpaSingleActionScene(4))
        assertNotNull(v.runUntil("finish script: grandpa_single_action", 10.0))
        from = v.mark()
        assertNotNull("no pick after the door scene", v.runUntil(31.0, from) { isPick(it) })
        // The loop must have made him visible again with the home_out clip.
        assertTrue(grandpa.visible && "[spine] grandpa: track 0 = home_out" in v.log(from))
    }

    @Test
    fun thePigIsOnTheStageOnlyWhileASceneHasIt() {
        val v = start("winter")
        val pig = v.arena.pig
        // The pig stays off stage until a scene needs it, and the pursuit and sledding scenes each
        // remove it when they finish.
        assertFalse(pig.isOnStage())
        v.host.specialEvent("pig_chase")
        v.run(1.0)
        assertTrue(pig.isOnStage() && pig.visible)
        assertNotNull(v.runUntil("finish script: grandpa_pig_pursuit", 120.0))
        assertFalse(pig.isOnStage())
        v.host.specialEvent("sleigh")
        v.run(3.0)
        // During sledding the pig keeps within 20 units of grandpa along x.
        assertTrue(pig.isOnStage() && kotlin.math.abs(pig.worldX - v.arena.grandpa.worldX) < 20f)
        assertNotNull(v.runUntil("finish script: grandpa_pig_sledding", 300.0))
        assertFalse(pig.isOnStage())
    }

    @Test
    fun aSceneStartedWhileHeIsInsideBringsHimOutThroughTheDoorFirst() {
        val v = start("winter")
        val grandpa = v.arena.grandpa
        v.host.specialEvent("axe")
        // The axe scene ends with grandpa inside the house.
        assertNotNull(v.runUntil("[home] grandpa went in", 120.0))
        // The ski's own route has no door: he comes in by it from the view's edge
        val ski = v.mark()
        v.host.specialEvent("ski")
        v.run(1.0)
        // From inside, the ski scene has him visible outdoors within a second, with no home_out
        // line.
        assertTrue(grandpa.visible && !grandpa.home().isInside() && v.log(ski).none { "home_out" in it })
        assertNotNull(v.runUntil("finish script: grandpa_ski", 120.0, ski))
        v.host.specialEvent("axe")
        assertNotNull(v.runUntil("[home] grandpa went in", 120.0, ski))
        val from = v.mark()
        v.host.specialEvent("fish")
        v.run(0.1)
        // The fishing scene, by contrast, plays home_out within a tenth of a second.
        assertTrue(grandpa.visible && !grandpa.home().isInside() && "[spine] grandpa: track 0 = home_out" in v.log(from))
        assertNotNull(v.runUntil("grandpa: track 0 = winter_fishing/start", 120.0, from))
        // He fishes nearest nav node 18, which VillageLayout puts at x -1100 + 8 * 250 = 900 and z
        // 400 + 1 * 150 = 550.
        assertEquals(18, v.arena.getNav().nearest(math.Vec2(grandpa.worldX, grandpa.worldZ)))
        // Outside, the way out of the house is no step at all
        val outside = v.mark()
        grandpa.mainScript.insertCommand(GrandpaBase.ExitHouseTask())
        v.run(0.5)
        assertFalse(v.log(outside).any { "home_out" in it })
    }

    @Test
    fun theSnowmanIsBuiltWhereItStandsAndHeWalksHomeAfter() {
        val v = start("winter")
        val grandpa = v.arena.grandpa
        v.host.specialEvent("snowman")
        assertNotNull(v.runUntil("grandpa: track 0 = snowman/part_2", 60.0))
        val snowman = v.arena.getContainer().getChildByName("snowman_spn") as skeleton.Actor
        // The snowman's actor is found by name, and while building part 2 grandpa must be within
        // 50 units of it on both x and z.
        assertTrue(kotlin.math.abs(grandpa.worldX - snowman.worldX) < 50f && kotlin.math.abs(grandpa.worldZ - snowman.worldZ) < 50f)
        val from = v.mark()
        assertNotNull(v.runUntil("finish script: grandpa_snowman", 120.0, from))
        // After the snowman is built, the scene ends with him going into the house.
        assertTrue(v.log(from).contains("[home] grandpa went in"))
    }

    // A weighted pick or a planned walk starts a scene; a visit reserves grandpa; an outing sets off
    private fun isPick(line: String) = line.startsWith("grandpa: scene ") || line.startsWith("grandpa: reserved for ") || line.startsWith("grandpa: outing ")
}
