// Stand-in for the engine (the host program): looping ambient sounds; the stand-in plays nothing and logs.
package sound

import rs.core.log

class AmbientSounds {
    private val playing = LinkedHashSet<String>()
    private var disposed = false

    class Track(val name: String, volume: Float?)

    fun isPlaying(name: String): Boolean = name in playing

    fun play(track: Track, fadeInMs: Int) {
        // A disposed player plays nothing
        if (disposed) return log("[sound] ${track.name} not played: the player is disposed")
        playing.add(track.name)
        log("[sound] play ${track.name} (fade in $fadeInMs ms)")
    }

    fun stop(name: String) {
        if (playing.remove(name)) log("[sound] stop $name")
    }

    fun stopAll() {
        playing.toList().forEach { stop(it) }
    }

    fun dispose() {
        stopAll()
        disposed = true
    }
}
