/*
 * Checks the pine landscape part's wind sway and snow tinting, mostly through a LandscapeHost that
 * starts before and stops after each test. Tests set the wind, advance host time and read clip
 * rotations, finding clips by name paths from the stage. Two tests build a PineGroup directly on a
 * loaded pine_mc clip and drive swing or update themselves.
 */
package app.pine

import host.Art
import host.LandscapeHost
import landscape.Delta
import landscape.LandscapeContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import kotlin.math.abs

class PineLandscapeTest {
    private val part = PineLandscape()
    private val host = LandscapeHost(listOf(part))

    @Before
    fun start() {
        host.start()
    }

    @After
    fun stop() {
        host.stop()
    }

    /**
     * Follows a slash-separated name path down from the stage, taking the first child with each
     * name. A missing name throws.
     */
    private fun clip(path: String): DisplayObject =
        path.split("/").fold(host.stage as DisplayObject) { dob, name -> (dob as Container).children.first { it.name == name } }

    /**
     * Collects every rotation in the tree, depth first, so that two snapshots can be compared as a
     * whole.
     */
    private fun rotations(dob: DisplayObject = host.stage): List<Float> =
        listOf(dob.rotation) + ((dob as? Container)?.children?.flatMap { rotations(it) } ?: emptyList())

    @Test
    fun windSwaysTrunksAndBranchesWithinTheirAmplitudes() {
        host.setWind(8f)
        host.run(3.0)
        // The trunk limit at wind 8 follows the mapping tested below: (8 - 5) / 5 * 2 = 1.2
        // degrees. Branches may reach 5 degrees.
        val trunkAmplitude = Math.toRadians(1.2)
        val branchAmplitude = Math.toRadians(5.0)
        for (path in listOf("pine_mc/pine1_mc/block_mc", "pine_mc/pine2_mc")) {
            val rotation = clip(path).rotation
            assertTrue(path, rotation != 0f && abs(rotation) <= trunkAmplitude)
        }
        for (path in listOf("pine1_mc/branch1_mc", "pine1_mc/branch2_mc", "pine2_mc/branch1_mc", "pine2_mc/branch2_mc")) {
            val rotation = clip("pine_mc/$path").rotation
            assertTrue(path, rotation != 0f && abs(rotation) <= branchAmplitude)
        }
        // The trunk_mc clip itself never rotates. The trunk sway shows on block_mc inside pine1
        // and on the pine2 clip.
        assertEquals(0f, clip("pine_mc/trunk_mc").rotation)
    }

    @Test
    fun trunksDoNotSwayBelowWind5() {
        // A wind of -4.9 keeps both trunks at exactly zero rotation, while the branches still
        // move.
        host.setWind(-4.9f)
        host.run(3.0)
        assertEquals(0f, clip("pine_mc/pine1_mc/block_mc").rotation, 0f)
        assertEquals(0f, clip("pine_mc/pine2_mc").rotation, 0f)
        assertNotEquals(0f, clip("pine_mc/pine1_mc/branch1_mc").rotation)
    }

    @Test
    fun trunkAmplitudeMapsWind5To10OntoZeroTo2Degrees() {
        // Takes the first group in a freshly loaded pine_mc and drives swing directly, without any
        // host ticks.
        val groupMc = (Art.loadClip("pine_mc") as Container).children[0] as Container
        val context = LandscapeContext()
        context.windSpeed = 7.5f
        val group = PineGroup(context, groupMc, 1f)
        var max = 0f
        // 200 swings give the sway time to reach its peak. At wind 7.5, halfway from 5 to 10, the
        // peak must be 1 degree, within 0.01.
        repeat(200) {
            group.swing()
            max = maxOf(max, abs(groupMc.children[0].rotation))
        }
        assertEquals(Math.toRadians(1.0), max.toDouble(), Math.toRadians(0.01))
    }

    @Test
    fun tickerStopsAtWind0AndWhileInactive() {
        host.setWind(8f)
        host.run(1.0)
        val swaying = rotations()
        // Wind 0 freezes every rotation. Hiding the part also freezes it, even with the wind back
        // at 8, and showing the part again resumes the sway.
        host.setWind(0f)
        host.run(1.0)
        assertEquals(swaying, rotations())
        host.setWind(8f)
        part.setVisible(false)
        host.run(1.0)
        assertEquals(swaying, rotations())
        part.setVisible(true)
        host.run(1.0)
        assertNotEquals(swaying, rotations())
    }

    @Test
    fun snowMatrixIsFilledOnlyInWinter() {
        val layers = ArrayList<String?>()
        // Records each layer name that PineGroup asks fillMatrix for.
        val context = object : LandscapeContext() {
            override fun fillMatrix(mx: FloatArray, distance: Float, layer: String?) {
                layers.add(layer)
            }
        }
        val group = PineGroup(context, (Art.loadClip("pine_mc") as Container).children[0] as Container, 1f)
        // Building the group outside winter requests no snow layer, but after the season is
        // switched to winter a full update does.
        assertFalse("snow" in layers)
        context.calendar().seasonId = "winter"
        group.update(Delta(all = true))
        assertTrue("snow" in layers)
    }
}
