package cat

import character.CharacterRoutine
import math.Vec2
import script.spine.ScriptSpineActor
import task.CueTask
import task.MoveToTask

/** The cat's script: what its plan makes it do at the start (walk across, chase the clew, idle, a scene part). */
class CatScript(private val plan: (CatScript) -> Unit = {}) : CharacterRoutine("cat") {
    var sceneName: String? = null

    override fun onStart() {
        plan(this)
    }

    /** Walks across the view to its far side (turning first when it faces the near one). */
    fun walk() {
        val range = performer.getViewportWorldXRange()
        val toStart = performer.worldX - range.start > range.end - performer.worldX
        walkTo(if (toStart) range.start + 50f else range.end - 50f, performer.zone.z())
    }

    /** Chases grandma's clew along the bench once she has thrown it: pounces, runs after it to her feet, and bats it. */
    fun chaseClew() {
        val grandma = getVillageArena().grandma
        pushCommand(CueTask(grandma, "clew/throw", "grandma/clew"))
        addPlayAnimation("clew/pounce")
        startRunning()
        pushCommand(object : MoveToTask(Vec2(0f, 0f)) {
            override fun getTargetPos(script: ScriptSpineActor) = Vec2(grandma.worldX + CLEW_OFFSET, performer.zone.z())
        })
        addPlayAnimation("clew/bat")
    }

    private companion object {
        const val CLEW_OFFSET = 60f
    }
}
