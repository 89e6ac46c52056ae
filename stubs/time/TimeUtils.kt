// Stand-in for the engine (the host program): time helpers.
package time

object TimeUtils {
    fun isUnset(time: Long): Boolean = time == 0L

    fun hourOf(time: Long): Int = ((time / 3600000L) % 24L).toInt()

    fun compareTimes(a: Long, b: Long, ignoreTime: Boolean): Int {
        val day = 24 * 3600000L
        return if (ignoreTime) (a / day).compareTo(b / day) else a.compareTo(b)
    }
}
