package task

import math.Vec2
import script.spine.ScriptSpineActor

/** Walks the actor to a world position (x, z) in its current gait. */
open class MoveToTask(private val target: Vec2) : Task() {
    open fun getTargetPos(script: ScriptSpineActor): Vec2 = target

    override fun start() {
        owner.movement.begin()
    }

    override fun update(dt: Float) {
        if (owner.movement.step(getTargetPos(owner), dt)) {
            owner.movement.end()
            finish()
        }
    }

    override fun cancel() {
        if (isStarted && !isFinished) owner.movement.end()
        super.cancel()
    }

    override fun getDescription(): String = "moveTo($target)"
}
