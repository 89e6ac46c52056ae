package task

import character.CharacterScript
import math.Vec2
import script.spine.ScriptSpineActor
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Walks the actor to one nav node (MOVE), or to a point offset from it (MOVE_OFFSET), in the walk clip the
 * script picks for the way (its angle, away or toward the view); it stands when it arrives.
 */
open class MoveTask(private val dst: Int, private val mode: Mode) : MoveToTask(Vec2(0f)) {
    enum class Mode { MOVE, MOVE_OFFSET }

    private var offset = Vec2(0f)
    private var position: Vec2? = null
    var stopAtEnd = true

    fun setOffset(value: Vec2) {
        offset = value
    }

    fun setOffset(x: Float) {
        offset = Vec2(x, 0f)
    }

    fun getDst(): Int = dst

    fun getOffset(): Vec2 = offset

    /** Moves the goal to a world position (x, z). */
    fun setPosition(value: Vec2) {
        position = value
    }

    /** Called on arrival at the node; true ends the move. */
    open fun onArrived(i: Int): Boolean = true

    override fun getTargetPos(script: ScriptSpineActor): Vec2 {
        position?.let { return it }
        val node = script.nav.getNode(dst).getPosition()
        return if (mode == Mode.MOVE_OFFSET) node.add(offset) else node
    }

    override fun start() {
        // A hidden actor (placed at the door) shows as he sets off
        owner.actor.visible = true
        val scene = owner as? CharacterScript
        val delay = scene?.getStartDelay() ?: 0f
        val d = getTargetPos(owner).minus(owner.worldPosOffset())
        val facing = owner.getActorDirection()
        val direction = if (d.x > 0f) 1 else if (d.x < 0f) 2 else facing
        scene?.turning = direction != facing
        val angle = Math.toDegrees(atan2(abs(d.y), abs(d.x)).toDouble()).toFloat()
        owner.movement.begin(owner.pickDirectionalAnimation(angle, d.y > 0f) ?: owner.spineActor.animName("0"))
        scene?.turning = false
        if (delay != 0f) owner.spineObject.state.getCurrent(0)?.let { it.trackTime = -delay }
    }

    override fun update(dt: Float) {
        if (owner.movement.step(getTargetPos(owner), dt)) {
            (owner as? CharacterScript)?.setCurrentCell(dst)
            if (onArrived(dst)) {
                owner.movement.end()
                if (stopAtEnd && !owner.movement.keepsClip()) owner.animationTracks.setAnimation(0, "stand", true)
                finish()
            }
        }
    }

    override fun getName(): String = "walk"

    override fun getDescription(): String = "move(dst=$dst, $offset)"
}
