/*
 * Turns a name into a UInt hash by passing it to StringUtils.hashString.
 */
package names

import app.util.StringUtils

object NameHash {
    fun of(name: String): UInt = StringUtils.hashString(name)
}
