// Stand-in for the engine (the host program): plays one-shot sounds; the stand-in plays nothing and logs.
package sound

import rs.core.log

class SoundPlayer {
    class Sound(val name: String)

    fun loadSound(name: String): Sound = Sound(name)

    fun playSound(sound: Sound) = play(sound.name)

    fun playSound(name: String) = play(name)

    fun play(name: String) {
        log("[sound] $name")
    }
}
