/*
 * Checks when dragonflies fly in a simulated Village, and that a dragonfly reuses its display
 * object. Tests run a Village for a given season and hour, count dragonfly script starts in its
 * log, and search the stage tree for Dragonfly objects. Every Village is stopped in a finally
 * block. A global quiet mode setting is switched on for one case and restored afterwards.
 */
package app.dragonfly

import common.AppConfig
import dragonfly.DragonflyScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import script.spine.Village

class DragonflyLandscapeTest {
    /**
     * Gathers every Dragonfly in the display tree under dob, depth first, by recursing into each
     * Container's children.
     */
    private fun dragonflies(dob: DisplayObject): List<Dragonfly> =
        listOfNotNull(dob as? Dragonfly) + ((dob as? Container)?.children?.flatMap { dragonflies(it) } ?: emptyList())

    /**
     * Counts the dragonfly script starts over 300 simulated seconds for one season and hour.
     */
    private fun flights(season: String, hour: Float): Int {
        val v = Village(season, hour)
        try {
            v.run(300.0)
            return v.log().count { it.endsWith("start script: Dragonfly for dragonfly") }
        } finally {
            v.stop()
        }
    }

    @Test
    fun aPooledDragonflyCrossesTheSpringDayAndEvent1FliesOne() {
        val v = Village("spring", 10f)
        try {
            assertNotNull(v.runUntil("start script: Dragonfly for dragonfly", 300.0))
            // Exactly one dragonfly is on stage after the first start, and it is running
            // DragonflyStop.
            val fly = dragonflies(v.host.stage).single()
            assertTrue(fly.script is DragonflyStop)
            assertNotNull(v.runUntil("finish script: Dragonfly for dragonfly", 10.0))
            // After its flight it is taken off the stage, with a null parent. Special event 1 then
            // puts the same object back on stage with a DragonflyScript.
            assertNull(fly.parent)
            assertTrue(v.host.specialEvent("1"))
            v.run(0.1)
            assertTrue(fly in dragonflies(v.host.stage) && fly.script is DragonflyScript)
        } finally {
            v.stop()
        }
    }

    @Test
    fun theyFlyOnlyInSpringAndEarlySummerByDayUnlessQuiet() {
        // Summer at noon flies, while autumn at noon and spring at hour 3 give no flights.
        assertTrue(flights("summer", 12f) > 0)
        assertEquals(0, flights("autumn", 12f))
        assertEquals(0, flights("spring", 3f))
        // Quiet mode is a global setting, so it is reset in finally to keep later tests
        // unaffected; with it on, spring at noon gives no flights.
        AppConfig.settings.quietMode().value = true
        try {
            assertEquals(0, flights("spring", 12f))
        } finally {
            AppConfig.settings.quietMode().value = false
        }
    }
}
