package script.spine

import app.pine.PineLandscape
import host.LandscapeHost
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// The start's host with the pines and the village, its log captured
class Village(season: String = "summer", hour: Float = 10f) {
    private val out = ByteArrayOutputStream()
    private val stdout = System.out
    val landscape = VillageLandscape()
    val host = LandscapeHost(listOf(PineLandscape(), landscape))
    val arena: VillageArena
        get() = landscape.getArena()
    var seconds = 0.0
        private set

    init {
        System.setOut(PrintStream(out, true))
        host.context.calendar().seasonId = season
        host.context.clock.hour = hour
        host.start()
        host.setSeason(season)
    }

    // The log's lines after mark from
    fun log(from: Int = 0): List<String> = String(out.toByteArray(), from, out.size() - from).lines()

    fun run(s: Double) {
        host.run(s)
        seconds += s
    }

    fun mark(): Int = out.size()

    // Runs in steps of 0.1 s until a log line after mark from is found; the seconds it took, or null
    fun runUntil(max: Double, from: Int = mark(), found: (String) -> Boolean): Double? {
        val start = seconds
        while (log(from).none(found)) {
            if (seconds - start >= max) return null
            run(0.1)
        }
        return seconds - start
    }

    fun runUntil(text: String, max: Double, from: Int = mark()) = runUntil(max, from) { text in it }

    fun stop() {
        try {
            host.stop()
        } finally {
            System.setOut(stdout)
        }
    }

    companion object {
        // Runs a job on a fresh village, then stops it; what failed in the job, or null
        fun trial(name: String, season: String, job: Village.() -> Unit): String? {
            val v = Village(season)
            val failure = runCatching { v.job() }.exceptionOrNull() ?: runCatching { v.stop() }.exceptionOrNull()
            if (failure != null) runCatching { v.stop() }
            return failure?.let { "$name: $it" }
        }
    }
}
