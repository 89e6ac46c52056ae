// Stand-in for the engine (the host program): the start; reads typed commands, one a line, from standard input.
package host

import app.pine.PineLandscape
import character.Character
import common.AppConfig
import script.spine.VillageLandscape

private val SEASONS = listOf("winter", "spring", "summer", "autumn")

fun main() {
    val village = VillageLandscape()
    val host = LandscapeHost(listOf(PineLandscape(), village))
    while (true) {
        val line = readLine() ?: break
        val words = line.trim().split(Regex("\\s+"))
        val arg = words.getOrNull(1)
        // The conditions given before the first run, event, tree or reopen are the ones the parts start with
        if (!host.isStarted && words[0] in listOf("run", "event", "tree", "reopen")) host.start()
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
            "reopen" -> host.reopen()
            "tree" -> {
                // The renderer clears to the village's background colour
                println("background " + village.getArena().getBackgroundColor().v.joinToString(" "))
                host.printTree()
            }
            // The host's settings and debug switches
            "quiet" -> if (arg == "on" || arg == "off") AppConfig.settings.quietMode().value = arg == "on" else println("quiet needs on or off")
            "freeze" -> if (arg == "on" || arg == "off") AppConfig.debug.freezeActors.value = arg == "on" else println("freeze needs on or off")
            "trace" -> {
                val actor = village.getArena().getContainer().children.firstOrNull { it.name == arg } as? Character
                val on = words.getOrNull(2)
                if (actor == null || (on != "on" && on != "off")) println("trace needs an actor's name and on or off, e.g. trace dog on")
                else village.getArena().setActorTrace(actor, on == "on")
            }
            else -> println("unknown command '${words[0]}': use wind N, season S, hour H, rain on|off, event ID, run SECONDS, tree, reopen, quiet on|off, freeze on|off or trace NAME on|off")
        }
    }
    if (host.isStarted) host.stop()
}
