/*
 * Reads one query parameter's value, and removes a URL's scheme prefix.
 */
package app.util

object UrlUtils {

    fun getUrlParam(url: String, name: String): String? {
        // Tries "&name=" first, then "?name=". The value runs to the next & or to the end, so
        // "h?a=1&b=2" with "a" gives "1".
        var searchForStr = "&$name="
        var idx1 = url.indexOf(searchForStr)
        if (idx1 == -1) {
            searchForStr = "?$name="
            idx1 = url.indexOf(searchForStr)
            if (idx1 == -1) {
                return null
            }
        }
        val cutOffUrl = url.substring(idx1 + searchForStr.length)
        val idx2 = cutOffUrl.indexOf("&")
        if (idx2 != -1) {
            return url.substring(idx1 + searchForStr.length, idx1 + searchForStr.length + idx2)
        }
        return cutOffUrl
    }

    fun stripScheme(url: String): String {
        val idx = url.indexOf("://")
        if (idx != -1) {
            return url.substring(idx + 3)
        }
        return url
    }
}
