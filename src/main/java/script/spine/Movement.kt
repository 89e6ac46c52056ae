package script.spine

import math.Vec2
import skeleton.Actor
import skeleton.AnimationOptions
import kotlin.math.sqrt

/**
 * Walks the script's actor over the ground in its gait: faces the way it goes, plays the gait's loop on
 * track 0 and moves at the script's speed, scaled by the world scale and the game speed.
 */
class Movement(private val script: ScriptSpineActor) {
    private var enabled = true
    private var moving = false

    class Mode(private val speed: Float) {
        fun getSpeed(): Float = speed
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean = enabled

    /** The gait's speed while moving, 0 while standing. */
    fun getMode(): Mode = Mode(if (moving) script.speed else 0f)

    fun getMoveMode(): Actor.MoveMode = script.spineActor.moveMode

    fun begin() {
        moving = true
        val gaitLoop = script.spineActor.animName("0")
        script.animationTracks.setAnimation(0, AnimationOptions(gaitLoop, true, false, false, 0f, Float.NaN))
    }

    /** Moves toward target (world x, z) for dt seconds; true once there. */
    fun step(target: Vec2, dt: Float): Boolean {
        val actor = script.spineActor
        val pos = script.worldPosOffset()
        val dx = target.v[0] - pos.v[0]
        val dz = target.v[1] - pos.v[1]
        val dist = sqrt(dx * dx + dz * dz)
        val reach = script.speed * actor.getWorldScale() * script.scale * dt
        if (!enabled || dist <= reach || dist < 1e-3f) {
            actor.worldX += dx
            actor.worldZ += dz
            return true
        }
        if (dx != 0f) actor.direction = if (dx > 0f) 1 else 2
        actor.worldX += dx / dist * reach
        actor.worldZ += dz / dist * reach
        return false
    }

    fun end() {
        moving = false
    }
}
