package walk

import math.Vec2
import nav.Nav

/**
 * The village's walk nodes, as world positions (x, z): ten to a row, rows from the front (z 400) back,
 * 250 apart across and 150 deep.
 */
object VillageLayout {
    const val NODE_COUNT = 50

    fun position(id: Int): Vec2 = Vec2(-1100f + (id % 10) * 250f, 400f + (id / 10) * 150f)

    fun nav(): Nav = Nav((0 until NODE_COUNT).associateWith { Nav.Node(it, position(it)) })
}
