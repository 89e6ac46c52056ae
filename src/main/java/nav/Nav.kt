package nav

import math.Vec2

/** The walk map's nodes that a script may use, by id, each at a world position (x, z). */
class Nav(private val nodes: Map<Int, Node>) {
    class Node(val id: Int, @get:JvmName("positionOf") val position: Vec2) {
        fun getPosition(): Vec2 = position

        fun position(): Vec2 = position
    }

    fun getNode(id: Int): Node = checkNotNull(nodes[id]) { "no nav node $id" }

    operator fun contains(id: Int): Boolean = id in nodes

    /** The same map limited to the given nodes, in their order. */
    fun subset(ids: List<Int>): Nav = Nav(ids.associateWith { getNode(it) })

    // Other names the scenes use for the nodes and subsets
    fun node(id: Int): Node = getNode(id)

    fun getPoint(id: Int): Node = getNode(id)

    fun getCell(id: Int): Node = getNode(id)

    fun createNav(ids: Collection<Int>): Nav = subset(ids.toList())

    fun resolve(ids: List<Int>): Nav = subset(ids)

    val firstNode: Int
        get() = nodes.keys.first()

    val lastNode: Int
        get() = nodes.keys.last()

    /** The node nearest to a world position. */
    fun nearest(pos: Vec2): Int = nodes.values.minBy { dist(it.position, pos) }.id

    /** The point nearest to p on the route through the nodes in their order. */
    fun project(p: Vec2): Vec2 {
        val points = nodes.values.map { it.position }
        if (points.size < 2) return points.firstOrNull() ?: p
        var best = points[0]
        for (i in 0 until points.size - 1) {
            val a = points[i]
            val b = points[i + 1]
            val dx = b.v[0] - a.v[0]
            val dz = b.v[1] - a.v[1]
            val len2 = dx * dx + dz * dz
            val t = if (len2 == 0f) 0f else (((p.v[0] - a.v[0]) * dx + (p.v[1] - a.v[1]) * dz) / len2).coerceIn(0f, 1f)
            val q = Vec2(a.v[0] + dx * t, a.v[1] + dz * t)
            if (dist(q, p) < dist(best, p)) best = q
        }
        return best
    }

    /**
     * The nodes to walk through from a to b (b included, a not), the shortest way over the links
     * between nodes at most LINK apart; straight to b when no such way exists.
     */
    fun findPath(a: Int, b: Int): List<Int> {
        if (a == b || a !in nodes) return listOf(b)
        val cost = HashMap<Int, Float>().apply { put(a, 0f) }
        val prev = HashMap<Int, Int>()
        val open = HashSet<Int>().apply { add(a) }
        while (open.isNotEmpty()) {
            val cur = open.minBy { cost.getValue(it) }
            open.remove(cur)
            if (cur == b) break
            for (next in nodes.values) {
                val d = dist(getNode(cur).position, next.position)
                if (next.id == cur || d > LINK) continue
                val c = cost.getValue(cur) + d
                if (c < (cost[next.id] ?: Float.MAX_VALUE)) {
                    cost[next.id] = c
                    prev[next.id] = cur
                    open.add(next.id)
                }
            }
        }
        if (b !in prev) return listOf(b)
        val path = ArrayList<Int>()
        var n = b
        while (n != a) {
            path.add(0, n)
            n = prev.getValue(n)
        }
        return path
    }

    private fun dist(p: Vec2, q: Vec2): Float {
        val dx = p.v[0] - q.v[0]
        val dz = p.v[1] - q.v[1]
        return kotlin.math.sqrt(dx * dx + dz * dz)
    }

    companion object {
        const val LINK = 300f
    }
}
