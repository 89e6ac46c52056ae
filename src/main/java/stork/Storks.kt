package stork

import character.Character
import scene.Landscape

/** The storks' part of the village: the stork and its mate, who nest far back and fly by on request. */
class Storks : Landscape() {
    lateinit var stork: Character
        private set
    lateinit var mate: Character
        private set

    override fun onInit() {
        name = "storks"
        stork = nested("stork")
        mate = nested("stork_mate")
    }

    private fun nested(name: String): Character {
        val bird = Character(view, name)
        bird.worldZ = 1600f
        container.addChild(bird)
        return bird
    }

    override fun onStop() {
        if (!stork.isDisposed) stork.dispose()
        if (!mate.isDisposed) mate.dispose()
    }
}
