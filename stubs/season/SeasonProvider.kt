// Stand-in for the engine (the host program): the dates of the seasons of the year.
package season

class SeasonProvider {
    // The date a fraction of the way through the season, or null for an unknown season
    fun dateAt(season: String, fraction: Float): Long? {
        if (season !in STARTS) return null
        return seasonStart(season) + (fraction * SEASON_MS).toLong()
    }

    companion object {
        private const val DAY_MS = 24 * 3600000L
        const val SEASON_MS = 91 * DAY_MS
        // The first days, counted from 1970: the year runs from the winter begun in December to the autumn after it
        private val STARTS = mapOf("winter" to 334, "spring" to 424, "summer" to 516, "autumn" to 608)

        fun seasonStart(season: String): Long = (STARTS[season] ?: 0) * DAY_MS
    }
}
