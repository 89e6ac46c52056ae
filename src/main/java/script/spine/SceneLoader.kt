package script.spine

import rs.core.log
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.gl.actor.ActorSorter
import walk.VillageLayout

/** Where the village's props stand: each prop holder at its walk node, a little behind it. */
class SceneLayout {
    private val spots = mapOf("door_spn" to 2, "well_spn" to 33, "stump_spn" to 35, "tree_spn" to 8, "tree_add_spn" to 8, "snowman_spn" to 7)

    fun nodeCount(): Int = VillageLayout.NODE_COUNT

    /** Places a prop holder at its spot; false for a name the layout does not hold. */
    fun place(holder: Actor2d): Boolean {
        val node = spots[holder.name] ?: return false
        val pos = VillageLayout.position(node)
        holder.worldX = pos.v[0]
        holder.worldZ = pos.v[1] + 20f
        return true
    }
}

/** Keeps the arena's props where its layout puts them: on attach and on each change of the landscape. */
class SceneLoader(private val arena: VillageArena) {
    private val layout = SceneLayout()

    fun getLayout(): SceneLayout = layout

    fun update() {
        if (!arena.isAttached) return
        val placed = arena.container.children.count { it is Actor2d && layout.place(it) }
        ActorSorter.sort(arena.container)
        log("scene layout: $placed props placed")
    }
}
