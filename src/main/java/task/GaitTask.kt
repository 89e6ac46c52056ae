package task

/** Switches the actor's gait (walk, run, or another the skeleton has) for the moves that follow. */
class GaitTask(private val gait: String) : Task() {
    override fun begin() {
        when (gait) {
            "run" -> owner.startRunning()
            "walk" -> owner.startWalking()
            else -> owner.spineActor.setGait(gait)
        }
        finish()
    }

    override fun getDescription(): String = "gait($gait)"
}
