/*
 * Gathers standalone string helpers for version comparison, hex conversion, hashing, size
 * formatting, URL parameter removal and simple parsing. The helpers share no state. toHex builds
 * its digits through the private hexChar, and toHexOrFail wraps toHex. SnowmanScene uses
 * hashString to match actor names.
 */
package app.util

import app.core.Platform
import app.ids.IdGenerator
import app.text.CharClass
import rs.core.severe
import java.util.Locale

object StringUtils {

    /**
     * Generates a list of strings in the form of "prefix#" where # is the number starting at startingNumber and incrementing.
     */
    fun numberedNames(prefix: String, count: Int, startingNumber: Int): Array<String> =
        Array(count) { i -> "$prefix${startingNumber + i}" }

    /**
     * Compares two version strings.
     * @return -1 if v1 < v2, 0 if v1 == v2, 1 if v1 > v2
     */
    fun compareVersions(v1: String?, v2: String?): Int {
        if (v1 == null) {
            return if (v2 == null) 0 else -1
        }
        if (v2 == null) {
            return 1
        }

        // When neither side has a dot, both are compared as whole integers. A non-numeric part
        // makes toInt throw NumberFormatException.
        if (!v1.contains(".") && !v2.contains(".")) {
            val lv1 = v1.toInt()
            val lv2 = v2.toInt()
            return when {
                lv1 == lv2 -> 0
                lv1 > lv2 -> 1
                else -> -1
            }
        }

        val parts1 = v1.split(".").map { it.toInt() }
        val parts2 = v2.split(".").map { it.toInt() }
        val maxLength = maxOf(parts1.size, parts2.size)

        // The shorter version is padded with zeros. "1.0" equals "1", and "1.2" is less than
        // "1.10" because 2 < 10.
        for (i in 0 until maxLength) {
            val a = if (i < parts1.size) parts1[i] else 0
            val b = if (i < parts2.size) parts2[i] else 0
            if (a > b) return 1
            if (a < b) return -1
        }

        return 0
    }

    /**
     * Converts a boolean to its string representation "true" or "false".
     */
    fun boolToString(bool: Boolean): String {
        return if (bool) "true" else "false"
    }

    // ─── internal helpers ────────────────────────────────────────────────────────

    /**
     * Returns hex char corresponding to a nibble.
     */
    private fun hexChar(d: Long): String? {
        if (d < 0 || d > 15) {
            severe("getHexChar(), unexpected digit passed in, d=$d")
            return null
        }
        return when {
            d < 10  -> d.toString()
            d == 10L -> "A"
            d == 11L -> "B"
            d == 12L -> "C"
            d == 13L -> "D"
            d == 14L -> "E"
            d == 15L -> "F"
            else    -> null
        }
    }

    // ─── formatting ──────────────────────────────────────────────────────────────
    /** Format byte size. */
    fun formatSize(bytes: Long): String {
        if (bytes < 1024) return "${bytes}B"
        // Below 1 MiB the size is shown in KB with two decimals. For example, 1536 gives 1.50KB.
        if (bytes < 1024 * 1024) return Platform.formatNumber(bytes / 1024.0, "%.2f") + "KB"
        // bytes / 1024 is integer division before dividing by 1024.0. For example, 3145728 gives
        // 3072 / 1024.0, which is 3.00MB.
        if (bytes < 1024 * 1024 * 1024) return Platform.formatNumber(bytes / 1024 / 1024.0, "%.2f") + "MB"
        return Platform.formatNumber(bytes / 1024 / 1024 / 1024.0, "%.2f") + "GB"
    }

    fun newId(): String = IdGenerator.nextId().toString(16)

    /** Jenkins one-at-a-time hash of [str]. */
    fun hashString(str: String): UInt {
        // UInt arithmetic wraps modulo 2^32, so the shifts and additions never overflow into an
        // error.
        var hash = 0u
        var index = 0
        while (index < str.length) {
            val charCode = str[index].code.toUInt()
            hash += charCode
            hash += hash shl 10
            hash = hash xor (hash shr 6)
            index++
        }
        hash += hash shl 3
        hash = hash xor (hash shr 11)
        hash += hash shl 15
        return hash
    }

    fun hasNonAscii(str: String): Boolean {
        for (char in str.toCharArray()) {
            if (CharClass.isNonAscii(char)) return true
        }
        return false
    }

    /** Convert integer to hex string, optionally left-padded to `digits` width. */
    fun toHexOrFail(n: Long, digits: Int = 0): String {
        return toHex(n, digits)
            ?: throw IllegalStateException("Required value was null.")
    }

    fun toHex(n: Long, digits: Int = 0): String? {
        // -1 returns null without logging, while other negatives are logged. For 0 the loop runs
        // once, so toHex(0) is "0" and toHex(0, 2) is "00". Likewise toHex(255) is "FF" and
        // toHex(10, 4) is "000A".
        if (n == -1L) {
            return null
        }
        if (n < 0) {
            severe("hex(), negative number, n=$n")
            return null
        }
        var result = ""
        var remaining = n
        do {
            // hexChar always gets a value from 0 to 15 here, because remaining is non-negative.
            val char = checkNotNull(hexChar(remaining % 16))
            result = char + result
            remaining /= 16
        } while (remaining != 0L)
        // Padding only widens the result and never truncates it. For example, toHex(4096, 2) stays
        // "1000".
        if (digits != 0 && result.length < digits) {
            val padding = digits - result.length
            repeat(padding) { result = "0$result" }
        }
        return result
    }

    fun capitalize(str: String?): String? {
        if (str == null) return null
        return str
            .substring(0, 1)
            .uppercase(Locale.ROOT) + str.substring(1)
    }

    fun containsString(list: Array<String>, find: String): Boolean {
        for (str in list) {
            if (find == str) {
                return true
            }
        }
        return false
    }

    fun isLetterOrDigit(c: Char): Boolean = CharClass.isLetter(c) || c in '0'..'9' || CharClass.isNonAscii(c)

    /**
     * Matching is exact and case-sensitive. A null input gives false, and anything other than
     * "true" or "false" throws.
     */
    fun parseBoolean(s: String?): Boolean {
        if (s == null) {
            return false
        }
        if ("true" == s) {
            return true
        }
        if ("false" == s) {
            return false
        }
        throw IllegalArgumentException("Not a boolean")
    }

    /** Indent every line in a multi-line string. */
    fun indentText(textIn: String): String {
        // Four spaces go at the start and after each newline. For example, "a\nb" becomes "    a\n
        // b".
        return "    " + textIn.replace(Regex("\\n"), "\n    ")
    }

    fun stripNoCache(url: String): String {
        return removeUrlParam(url, "no_cache")
    }

    fun removeUrlParam(inputUrl: String, name: String): String {
        // Only a parameter preceded by & is removed. For example, "p?x=1&no_cache=5&y=2" becomes
        // "p?x=1&y=2", and a trailing "&no_cache=5" is cut off entirely.
        val searchForStr = "&$name="
        val idx1 = inputUrl.indexOf(searchForStr)
        if (idx1 != -1) {
            val cutOffInput = inputUrl.substring(idx1 + searchForStr.length)
            val idx2 = cutOffInput.indexOf("&")
            if (idx2 != -1) {
                return inputUrl.substring(0, idx1) + cutOffInput.substring(idx2)
            }
            return inputUrl.substring(0, idx1)
        }
        return inputUrl
    }

    fun swapLeftRight(s: String): String {
        // The placeholder keeps "left" that was already turned into "right" from being swapped
        // back. For example, "left_right" becomes "right_left".
        return s.replace("left", "#@temp@#").replace("right", "left").replace("#@temp@#", "right")
    }

    fun padTwoDigits(i: Int): String {
        val num = "" + i
        // Only one-character results are padded. For example, 7 gives "07", while -5 and 123 are
        // returned unchanged.
        if (num.length == 1) {
            return "0$num"
        }
        return "" + i
    }

}
