package cat

import animal.RouteScript
import walk.VillageLayout

/** The cat's way over the house roof: up the woodpile by the door, along the ridge, down the far side. */
object CatRoof {
    class Route : RouteScript.Route(
        "cat_roof",
        Triple(VillageLayout.position(1).v[0], VillageLayout.position(11).v[1], "roof/jump_up"),
        Triple(VillageLayout.position(2).v[0], VillageLayout.position(11).v[1], "roof/walk"),
        Triple(VillageLayout.position(3).v[0], VillageLayout.position(11).v[1], "roof/sit"),
        Triple(VillageLayout.position(4).v[0], VillageLayout.position(1).v[1], "roof/jump_down"),
    )
}
