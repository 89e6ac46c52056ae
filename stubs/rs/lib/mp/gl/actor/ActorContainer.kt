// Stand-in for the engine (the host program): the container that holds the actors of a location.
package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.Container

class ActorContainer : Container()

// Orders the actors of a container by depth, the farthest first, as the renderer draws them.
object ActorSorter {
    fun sort(container: Container) {
        val sorted = container.children.sortedByDescending { (it as? Actor2d)?.depth ?: Float.MAX_VALUE }
        for (child in sorted) {
            container.addChild(child)
        }
    }
}
