package script.task

import character.CharacterScript
import task.Task

/** Lets go of what the scene holds (its props and linked objects); the scene goes on. */
class ReleaseTask : Task() {
    override fun start() {
        owner.spineActor.props.release()
        (owner as? CharacterScript)?.linkedObjects?.clear()
        finish()
    }
}
