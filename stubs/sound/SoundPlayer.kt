// Stand-in for the engine (the host program): plays one-shot sounds; the stand-in plays nothing and logs.
package sound

import rs.core.log

class SoundPlayer {
    fun play(name: String) {
        log("[sound] $name")
    }

    fun playSound(name: String) {
        play(name)
    }
}
