package script.task

import task.Task

/** Lets go of what the scene holds (its props and linked objects); the scene goes on. */
class ReleaseTask : Task() {
    override fun start() {
        owner.spineActor.props.release()
        (owner as? character.CharacterScript)?.linkedObjects?.clear()
        finish()
    }
}
