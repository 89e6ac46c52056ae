package animal

import character.CharacterRoutine

/** Follows a route: walks to each of its points in turn, playing the point's animation there. */
class RouteScript(private val route: Route) : CharacterRoutine("route/${route.name}") {
    /** Points (world x, z) with what to play on reaching each; an empty name plays nothing. */
    open class Route(val name: String, vararg val points: Triple<Float, Float, String>)

    override fun onStart() {
        for ((x, z, animation) in route.points) {
            walkTo(x, z)
            if (animation.isNotEmpty()) addPlayAnimation(animation)
        }
    }
}
