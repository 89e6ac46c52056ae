// Stand-in for the engine (the host program): the start; reads typed commands, one a line, from standard input.
package host

import app.pine.PineLandscape
import script.spine.VillageLandscape

private val SEASONS = listOf("winter", "spring", "summer", "autumn")

fun main() {
    val host = LandscapeHost(listOf(PineLandscape(), VillageLandscape()))
    while (true) {
        val line = readLine() ?: break
        val words = line.trim().split(Regex("\\s+"))
        val arg = words.getOrNull(1)
        // The conditions given before the first run, event or tree are the ones the parts start with
        if (!host.isStarted && words[0] in listOf("run", "event", "tree")) host.start()
        when (words[0]) {
            "" -> {}
            "wind" -> {
                val speed = arg?.toFloatOrNull()
                if (speed == null || !speed.isFinite()) println("wind needs a speed, e.g. wind 8") else host.setWind(speed)
            }
            "season" -> if (arg in SEASONS) host.setSeason(arg!!) else println("season needs one of ${SEASONS.joinToString()}")
            "run" -> {
                val seconds = arg?.toDoubleOrNull()
                if (seconds == null || !seconds.isFinite() || seconds < 0) println("run needs seconds, e.g. run 3") else host.run(seconds)
            }
            "hour" -> {
                val hour = arg?.toFloatOrNull()
                if (hour == null || hour < 0f || hour >= 24f) println("hour needs 0 to 24, e.g. hour 9") else host.setHour(hour)
            }
            "rain" -> if (arg == "on" || arg == "off") host.setRain(arg == "on") else println("rain needs on or off")
            "event" -> if (arg == null) println("event needs an id, e.g. event fish") else if (!host.specialEvent(arg)) println("no event '$arg'")
            "tree" -> host.printTree()
            else -> println("unknown command '${words[0]}': use wind N, season S, hour H, rain on|off, event ID, run SECONDS or tree")
        }
    }
    if (host.isStarted) host.stop()
}
