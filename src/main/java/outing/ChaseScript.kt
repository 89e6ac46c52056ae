package outing

import app.grandpa.GrandpaActor
import location.GrandpaLocation
import script.spine.ScriptSpineActor

/** Grandpa runs after the pig down to the road, the pig 200 ahead of him; at the end the pig is let go. */
class ChaseScript(grandpa: GrandpaActor, location: GrandpaLocation) : Outing("grandpa_chase", grandpa, location) {
    private val pig
        get() = location.arena.pig

    fun startChase() {
        location.arena.layer().addChild(pig)
        pig.spine().setAnimation(0, "run", true)
        pig.isVisible = true
    }

    override fun setOff(script: ScriptSpineActor) = script.startRunning()

    override fun onTick(dt: Long) {
        pig.setDirection(grandpa.getDirection())
        pig.worldX = grandpa.worldX + if (grandpa.getDirection() == 2) -200f else 200f
        pig.worldZ = grandpa.worldZ
    }

    override fun onStop() {
        pig.release()
    }
}
