// Stand-in for the engine (the host program): looping ambient sounds; the stand-in plays nothing and logs.
package sound

import rs.core.log

class AmbientSounds {
    private val playing = LinkedHashSet<String>()

    class Track(val name: String, volume: Float?)

    fun isPlaying(name: String): Boolean = name in playing

    fun play(track: Track, fadeInMs: Int) {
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
    }
}
