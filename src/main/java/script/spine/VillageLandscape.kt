package script.spine

import scene.Landscape

/** The village landscape: the host shows it with its arena, the location of the village's characters. */
class VillageLandscape : Landscape() {
    private val arena = VillageArena()

    init {
        name = "village"
        addPart(arena)
    }

    fun getArena(): VillageArena = arena

    companion object {
        /** The depth the house door is drawn at: that of its walk node. */
        fun doorPseudoZ(): Float = walk.VillageLayout.position(DOOR_NODE).v[1]

        const val DOOR_NODE = 2
    }
}
