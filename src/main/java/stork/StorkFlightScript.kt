package stork

import character.CharacterRoutine
import env.Direction

/** A stork flies across the sky, beyond one side of the view to the other; with the baby it carries the bundle. */
class StorkFlightScript(private val baby: Boolean) : CharacterRoutine(if (baby) "stork_baby" else "stork_flight") {
    override fun onStart() {
        val stork = performer
        val direction = if (kotlin.random.Random.nextBoolean()) 1 else 2
        stork.worldY = -400f
        stork.worldX = stork.getOffViewportWorldX(Direction.opposite(direction))
        stork.setDirection(direction)
        stork.setGait("fly")
        speed = 300f
        stork.setAnimation(1, if (baby) "carry_bundle" else "glide", true)
        walkTo(stork.getOffViewportWorldX(direction), stork.worldZ)
        enqueueCallback { stork.clearTrack(1) }
    }
}
