package trail

import math.Vec2
import task.Task

/**
 * Flies the owner's actor along a named trail: each pass lasts timeMs and covers speed × timeMs world units
 * the way it faces, rising and falling on a sine; repeatCount more passes follow the first. Flag 1 makes it a
 * stop: the pass slows down to a standstill at its end.
 */
open class TrailBase(val trailName: String, private val timeMs: Int, private val speed: Float) : Task() {
    /** World units one pass covers. */
    val distance: Float
        get() = speed * timeMs
    private var repeatCount = 0
    private var flags = 0
    private var elapsed = 0f
    private var pass = 0
    private lateinit var from: Vec2

    fun setRepeatCount(value: Int) {
        repeatCount = value
    }

    fun setFlags(value: Int) {
        flags = value
    }

    override fun start() {
        val actor = owner.spineActor
        from = Vec2(actor.worldX, actor.worldY)
        owner.spineActor.setAnimation(0, trailName, false)
    }

    override fun update(dt: Float) {
        elapsed += dt
        val actor = owner.spineActor
        val linear = (elapsed * 1000f / timeMs).coerceAtMost(1f)
        val t = if (flags and 1 != 0) 1f - (1f - linear) * (1f - linear) else linear
        val sign = if (actor.direction == 2) -1f else 1f
        actor.worldX = from.v[0] + sign * distance * t
        actor.worldY = from.v[1] + kotlin.math.sin(t * Math.PI.toFloat()) * distance * 0.05f
        if (t < 1f) return
        if (pass < repeatCount) {
            pass++
            elapsed = 0f
            from = Vec2(actor.worldX, actor.worldY)
            return
        }
        finish()
    }

    override fun getDescription(): String = "trail($trailName)"
}
