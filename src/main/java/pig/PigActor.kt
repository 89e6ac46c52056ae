package pig

import character.Character
import landscape.LandscapeView

/** The pig: on the stage only while a scene has it; grandpa chases it and sleds on it. */
class PigActor(view: LandscapeView) : Character(view, "pig") {
    override fun idleAnimations(): List<String> = listOf("dig", "sniff")

    /** Let go by a scene, it leaves the stage until the next scene takes it. */
    override fun release() {
        super.release()
        parent?.removeChild(this)
    }
}
