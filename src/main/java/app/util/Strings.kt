/*
 * Formats with Locale.US, so decimals always use a dot.
 */
package app.util

import java.util.Locale

/**
 * Minimal string formatting helpers.
 */
object Strings {
    fun format2(template: String, vararg args: Any?): String {
        return String.format(Locale.US, template, *args)
    }
}
