package dog

import character.CharacterRoutine

/** The dog's script: what its plan makes it do at the start (roam, idle, sit, a scene part). */
class DogScript(private val plan: (DogScript) -> Unit = {}) : CharacterRoutine("dog") {
    override fun onStart() {
        plan(this)
    }
}
