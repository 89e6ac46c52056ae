package script.spine

import math.Vec2
import math.Vec3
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

    fun getMoveMode(): Actor.MoveMode = mode

    fun begin() {
        begin(script.spineActor.animName("0"))
    }

    /** Starts moving with the given loop on track 0, entered through the script's transitions. */
    fun begin(animation: String) {
        moving = true
        if (keepsClip()) return
        val cur = script.spineObject.state.getCurrent(0)?.animationName ?: ""
        script.runTransitionAnimations(cur, animation, true)
    }

    /** Disabled, with a clip on track 0 that moves the actor by its own frames (skis): that clip is the gait. */
    fun keepsClip(): Boolean {
        val cur = script.spineObject.state.getCurrent(0) ?: return false
        return !enabled && !script.spineActor.getSpeedFor(cur.animationName, cur.trackTime).isNaN()
    }

    /** Moves toward target (world x, z) for dt seconds; true once there. */
    fun step(target: Vec2, dt: Float): Boolean {
        val actor = script.spineActor
        val pos = script.worldPosOffset()
        val dx = target.v[0] - pos.v[0]
        val dz = target.v[1] - pos.v[1]
        val dist = sqrt(dx * dx + dz * dz)
        val animation = script.spineObject.state.getCurrent(0)
        val provided = if (animation == null) Float.NaN else actor.getSpeedFor(animation.animationName, animation.trackTime)
        val reach = (if (provided.isNaN()) script.speed else provided) * speedFactor * actor.getWorldScale() * script.scale * dt
        if (dist <= reach || dist < 1e-3f) {
            actor.worldX += dx
            actor.worldZ += dz
            return true
        }
        if (dx != 0f) actor.direction = if (dx > 0f) 1 else 2
        actor.worldX += dx / dist * reach
        actor.worldZ += dz / dist * reach
        if (dt > 0f) {
            velocity.v[0] = dx / dist * reach / dt
            velocity.v[2] = dz / dist * reach / dt
        }
        return false
    }

    fun end() {
        moving = false
        velocity.v.fill(0f)
    }

    // The scenes' forms: the move mode, a factor on the speed, the velocity of the last step
    var speedFactor = 1f

    var velocity = Vec3(0f, 0f, 0f)

    fun velocity(): Vec3 = velocity

    var speed: Vec3
        get() = velocity
        set(value) {
            velocity = value
        }

    val transform: Vec3
        get() = velocity

    fun walkSpeed(): Float = script.spineActor.getWalkSpeed()

    fun setSpeedProvider(provider: (String, Float) -> Float) = script.spineActor.setSpeedProvider(provider)

    @get:JvmName("moveMode")
    @set:JvmName("moveMode")
    var mode: Actor.MoveMode = Actor.MoveMode.NO_INERTIA

    fun setInertia(value: Actor.MoveMode) {
        mode = value
    }

    /** The velocity, which a scene may clear to stop any drift. */
    fun position(): Vec3 = velocity
}
