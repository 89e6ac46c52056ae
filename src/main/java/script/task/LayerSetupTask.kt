package script.task

import rs.lib.mp.gl.actor.ActorSorter
import task.Task

/** Sorts the actors of the location by depth again. */
class LayerSetupTask : Task() {
    override fun begin() {
        ActorSorter.sort(owner.container)
        finish()
    }
}
