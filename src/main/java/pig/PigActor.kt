package pig

import character.Character
import landscape.LandscapeView

/** The pig: roots about the road side; grandpa chases it and sleds on it. */
class PigActor(view: LandscapeView) : Character(view, "pig") {
    override fun idleAnimations(): List<String> = listOf("dig", "sniff")
}
