package command

import task.Task

/** Ends the owner's script, which then hands its actor back (to a pool, say). */
class ReleaseCommand : Task() {
    override fun start() {
        finish()
        owner.finish()
    }
}
