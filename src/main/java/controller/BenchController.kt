package controller

import landscape.LandscapeView
import rs.lib.mp.gl.actor.Actor2d

/** The bench by the house: two seats, the left one taken first; each sitter keeps the seat it got. */
class BenchController(private val view: LandscapeView) {
    private val seats = arrayOfNulls<Actor2d>(2)

    /** The x offset of the seat the actor gets on the bench. */
    fun seatX(actor: Actor2d): Float {
        var seat = seats.indexOf(actor)
        if (seat < 0) {
            seat = seats.indexOfFirst { it == null || it.isDisposed }.coerceAtLeast(0)
            seats[seat] = actor
        }
        return if (seat == 0) -30f else 30f
    }
}
