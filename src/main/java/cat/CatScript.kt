package cat

import character.CharacterRoutine
import env.Direction

/** The cat's script: what its plan makes it do at the start (walk across, chase the clew, idle, a scene part). */
class CatScript(private val plan: (CatScript) -> Unit = {}) : CharacterRoutine("cat") {
    var sceneName: String? = null

    override fun onStart() {
        plan(this)
    }

    /** Walks across the view the way it faces, to the far side. */
    fun walk() {
        val range = performer.getViewportWorldXRange()
        val x = if (performer.direction == 2) range.start else range.end
        walkTo(x - Direction.sign(performer.direction) * 50f, performer.zone.z())
    }

    /** Chases grandma's clew along the bench: pounces, runs after it, and bats it. */
    fun chaseClew() {
        addPlayAnimation("clew/pounce")
        startRunning()
        walkTo(performer.worldX + Direction.sign(performer.direction) * 150f, performer.zone.z())
        addPlayAnimation("clew/bat")
    }
}
