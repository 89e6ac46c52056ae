package task

/** Finishes the script that runs it. */
class FinishTask : Task() {
    override fun start() {
        finish()
        owner.finish()
    }
}
