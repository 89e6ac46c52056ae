package location

import math.Vec2
import script.spine.VillageArena
import site.Site

/** Where grandpa is in his yard: the yard's sites by kind, the one nearest to him, and where a trip may go. */
class GrandpaLocation(val arena: VillageArena) {
    private val sites = listOf(
        Site(Site.Kind.ROAD, arena.morningSlots),
        Site(Site.Kind.TREE, listOf(8)),
        Site(Site.Kind.BENCH, listOf(34)),
        Site(Site.Kind.BACKYARD, listOf(2, 33, 35)),
    )

    fun position(node: Int): Vec2 = arena.getNav().getNode(node).getPosition()

    private fun nearestNode(): Int {
        val here = Vec2(arena.grandpa.worldX, arena.grandpa.worldZ)
        return sites.flatMap { it.nodes }.minBy { position(it).minus(here).let { d -> d.v[0] * d.v[0] + d.v[1] * d.v[1] } }
    }

    fun kind(): Site.Kind = nearestNode().let { node -> sites.first { node in it.nodes }.kind }

    fun roadNodes(): List<Int> = sites.first { it.kind == Site.Kind.ROAD }.nodes

    /** A node of the yard's sites, other than the one he stands at. */
    fun isReachable(node: Int): Boolean = sites.any { node in it.nodes } && node != nearestNode()
}
