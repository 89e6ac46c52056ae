/*
 * Checks Bundle's typed reads and writes, including how it tells a missing key from a key stored
 * with null. A bundle can start from a map or empty, take values through typed puts and merge
 * another bundle with putAll. Its getters come in required, defaulting and nullable forms.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class BundleTest {

    @Test
    fun putAndRead() {
        val bundle = Bundle(mapOf("s" to "v"))
        val other = Bundle()
        other.putDouble("d", 2.5)
        other.putFloat("f", 1.5f)
        other.putBoolean("b", true)
        bundle.putAll(other)
        assertEquals("v", bundle.getRequiredString("s"))
        assertEquals(2.5, bundle.getDouble("d"), 0.0)
        assertEquals(1.5f, bundle.getFloat("f"), 0f)
        assertTrue(bundle.getBoolean("b"))
        // A float stored under f is read as a double by getDoubleOrDefault, so the stored 1.5 wins
        // over the default 9.
        assertEquals(1.5, bundle.getDoubleOrDefault("f", 9.0), 0.0)
    }

    @Test
    fun nullIsNotMissing() {
        val bundle = Bundle(mapOf("n" to null))
        // A missing key gives the default, or null from getStringOrNull.
        assertEquals("d", bundle.getString("x", "d"))
        assertEquals(7.0, bundle.getDoubleOrDefault("x", 7.0), 0.0)
        assertTrue(bundle.getBooleanOrDefault("x", true))
        assertNull(bundle.getStringOrNull("x"))
        assertNull(bundle.getStringOrNull("n"))
        // A stored null is returned instead of the default, so the non-null reads fail.
        assertThrows(NullPointerException::class.java) { bundle.getString("n", "d") }
        assertThrows(IllegalStateException::class.java) { bundle.getRequiredString("n") }
        assertThrows(IllegalStateException::class.java) { bundle.getRequiredString("x") }
        assertThrows(NullPointerException::class.java) { bundle.getDouble("x") }
        bundle.putDouble("d", 1.0)
        // Reading a stored double as a required string fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { bundle.getRequiredString("d") }
    }
}
