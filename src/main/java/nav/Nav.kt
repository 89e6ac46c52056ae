package nav

import math.Vec2

/** The walk map's nodes that a script may use, by id, each at a world position (x, z). */
class Nav(private val nodes: Map<Int, Node>) {
    class Node(val id: Int, private val position: Vec2) {
        fun getPosition(): Vec2 = position
    }

    fun getNode(id: Int): Node = checkNotNull(nodes[id]) { "no nav node $id" }

    /** The same map limited to the given nodes, in their order. */
    fun subset(ids: List<Int>): Nav = Nav(ids.associateWith { getNode(it) })
}
