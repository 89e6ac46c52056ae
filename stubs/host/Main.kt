// Stand-in for the engine (the host program): the start; reads typed commands, one a line, from standard input.
package host

import app.pine.PineLandscape

private val SEASONS = listOf("winter", "spring", "summer", "autumn")

fun main() {
    val host = LandscapeHost(listOf(PineLandscape()))
    host.start()
    while (true) {
        val line = readLine() ?: break
        val words = line.trim().split(Regex("\\s+"))
        val arg = words.getOrNull(1)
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
            "tree" -> host.printTree()
            else -> println("unknown command '${words[0]}': use wind N, season S, run SECONDS or tree")
        }
    }
    host.stop()
}
