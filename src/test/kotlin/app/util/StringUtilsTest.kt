/*
 * Checks StringUtils and UrlUtils helpers, plus Geo.nowHexId, by example. It covers version
 * comparison, hex and size formatting, text helpers, hashing and ids, URL parameters and character
 * classes. Each test feeds fixed inputs and asserts exact outputs, including which inputs throw or
 * give null.
 */
package app.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class StringUtilsTest {

    @Test
    fun versions() {
        // Versions compare part by part as numbers, so 1.10 beats 1.9 where text order would not.
        // Missing parts count as 0, so 1.2 equals 1.2.0 but is below 1.2.1. null sorts below any
        // version, and a non-numeric part throws.
        assertEquals(1, StringUtils.compareVersions("1.10", "1.9"))
        assertEquals(-1, StringUtils.compareVersions("1.2", "1.2.1"))
        assertEquals(0, StringUtils.compareVersions("1.2", "1.2.0"))
        assertEquals(1, StringUtils.compareVersions("10", "9"))
        assertEquals(0, StringUtils.compareVersions(null, null))
        assertEquals(-1, StringUtils.compareVersions(null, "1"))
        assertEquals(1, StringUtils.compareVersions("1", null))
        assertThrows(NumberFormatException::class.java) { StringUtils.compareVersions("1.a", "1.0") }
        assertThrows(NumberFormatException::class.java) { StringUtils.compareVersions("b", "1") }
    }

    @Test
    fun hex() {
        // Hex is upper case and padded with zeros to the given width but never cut, so 0x12345
        // with width 2 stays 12345. Negatives give null, or an IllegalStateException from
        // toHexOrFail.
        assertEquals("FF", StringUtils.toHex(255))
        assertEquals("000A", StringUtils.toHex(10, 4))
        assertEquals("0", StringUtils.toHex(0))
        assertEquals("00", StringUtils.toHex(0, 2))
        assertEquals("12345", StringUtils.toHex(0x12345, 2))
        assertNull(StringUtils.toHex(-1))
        assertNull(StringUtils.toHex(-5))
        assertThrows(IllegalStateException::class.java) { StringUtils.toHexOrFail(-1) }
    }

    @Test
    fun sizes() {
        // Counts below 1024 are shown as plain bytes. Larger counts are divided by the largest
        // fitting power of 1024 and shown with two decimals: 1536 / 1024 = 1.50KB and 1 572 864 /
        // 1 048 576 = 1.50MB.
        assertEquals("1023B", StringUtils.formatSize(1023))
        assertEquals("1.50KB", StringUtils.formatSize(1536))
        assertEquals("1.50MB", StringUtils.formatSize(1_572_864))
        assertEquals("3.00GB", StringUtils.formatSize(3L * 1024 * 1024 * 1024))
    }

    @Test
    fun text() {
        // numberedNames gives 2 names counted from 3. capitalize passes null through but fails on
        // an empty string, and indentText prefixes every line with four spaces.
        assertArrayEquals(arrayOf("a3", "a4"), StringUtils.numberedNames("a", 2, 3))
        assertEquals("Abc", StringUtils.capitalize("abc"))
        assertNull(StringUtils.capitalize(null))
        assertThrows(StringIndexOutOfBoundsException::class.java) { StringUtils.capitalize("") }
        assertEquals("    a\n    b", StringUtils.indentText("a\nb"))
        assertEquals("rightleft", StringUtils.swapLeftRight("leftright"))
        // padTwoDigits pads only non-negative values, so -5 stays -5. containsString is
        // case-sensitive. parseBoolean accepts only lower-case true and false, treats null as
        // false and throws on anything else, such as TRUE.
        assertEquals("05", StringUtils.padTwoDigits(5))
        assertEquals("-5", StringUtils.padTwoDigits(-5))
        assertTrue(StringUtils.containsString(arrayOf("x", "y"), "y"))
        assertFalse(StringUtils.containsString(arrayOf("x"), "X"))
        assertTrue(StringUtils.parseBoolean("true"))
        assertFalse(StringUtils.parseBoolean("false"))
        assertFalse(StringUtils.parseBoolean(null))
        assertThrows(IllegalArgumentException::class.java) { StringUtils.parseBoolean("TRUE") }
    }

    @Test
    fun hashingAndIds() {
        // Jenkins one-at-a-time: "a" hashes to 0xCA2E9442.
        assertEquals(0xCA2E9442u, StringUtils.hashString("a"))
        // The empty string hashes to 0, and the hash depends on the order of the characters.
        assertEquals(0u, StringUtils.hashString(""))
        assertNotEquals(StringUtils.hashString("ab"), StringUtils.hashString("ba"))
        // newId gives hex ids that rise by one per call. nowHexId is the current time in
        // milliseconds, written in hex.
        val first = StringUtils.newId().toLong(16)
        assertEquals(first + 1, StringUtils.newId().toLong(16))
        val before = System.currentTimeMillis()
        val id = Geo.nowHexId().toLong(16)
        assertTrue(id in before..System.currentTimeMillis())
    }

    @Test
    fun urlParams() {
        // Parameter names must match whole, so xk does not match k. When a name repeats, the last
        // value wins.
        assertEquals("1", UrlUtils.getUrlParam("a?k=1&j=2", "k"))
        assertEquals("2", UrlUtils.getUrlParam("a?k=1&j=2", "j"))
        assertEquals("3", UrlUtils.getUrlParam("a?k=1&k=3", "k"))
        assertNull(UrlUtils.getUrlParam("a?xk=1", "k"))
        assertEquals("x/y", UrlUtils.stripScheme("http://x/y"))
        assertEquals("x/y", UrlUtils.stripScheme("x/y"))
        // stripNoCache drops no_cache together with its leading &, but leaves it when it is the
        // first parameter after ?. removeUrlParam leaves a URL without that name unchanged.
        assertEquals("a?x=1&y=2", StringUtils.stripNoCache("a?x=1&no_cache=5&y=2"))
        assertEquals("a?x=1", StringUtils.stripNoCache("a?x=1&no_cache=5"))
        assertEquals("a?no_cache=5", StringUtils.stripNoCache("a?no_cache=5"))
        assertEquals("a?k=1&j=2", StringUtils.removeUrlParam("a?k=1&j=2", "x"))
    }

    @Test
    fun charClasses() {
        // The tilde is ASCII and é is not. isLetterOrDigit accepts Cyrillic letters as well as
        // Latin letters and digits.
        assertTrue(StringUtils.hasNonAscii("café"))
        assertFalse(StringUtils.hasNonAscii("cafe~"))
        assertTrue(StringUtils.isLetterOrDigit('Q'))
        assertTrue(StringUtils.isLetterOrDigit('7'))
        assertTrue(StringUtils.isLetterOrDigit('ж'))
        assertFalse(StringUtils.isLetterOrDigit('-'))
    }
}
