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
}
