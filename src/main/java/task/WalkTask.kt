/*
 * At start it builds a queue of MoveSteps, one for each node on the nav path from the actor's
 * nearest node to each target in turn, or just the target itself when direct. It then runs them
 * one at a time and begins the next step as soon as the current one finishes. Only the final step
 * sets the stand clip on arrival.
 */
package task

import math.Vec2
import tasks.MoveStep

/**
 * Walks to a node, or through several in turn, one MoveStep a node on the nav's shortest way there
 * (straight to it when direct); the last step may end at an offset from its node.
 */
open class WalkTask private constructor(private val targets: List<Int>, private val ofs: Vec2?, private var direct: Boolean) : Task() {
    private val steps = ArrayDeque<MoveStep>()
    private var step: MoveStep? = null

    constructor(target: Int) : this(listOf(target), null, false)

    constructor(targets: Array<Int>) : this(targets.toList(), null, false)

    constructor(target: Int, ofs: Vec2, direct: Boolean) : this(listOf(target), ofs, direct)

    fun setDirect(value: Boolean) {
        direct = value
    }

    open fun createStep(i: Int, type: MoveStep.Type): MoveStep = MoveStep(i, type)

    override fun start() {
        var from = owner.nav.nearest(owner.worldPosOffset())
        for (target in targets) {
            for (node in if (direct) listOf(target) else owner.nav.findPath(from, target)) {
                // Only a step at the last target takes ofs, as MOVE_OFFSET; with targets [3, 5] it
                // goes on node 5's step.
                val offset = if (node == target && target == targets.last()) ofs else null
                val next = createStep(node, if (offset != null) MoveStep.Type.MOVE_OFFSET else MoveStep.Type.MOVE)
                offset?.let { next.setOffset(it) }
                // Middle steps skip stand so the walk flows on; the last step is set back after
                // the loop.
                next.stopAtEnd = false
                steps.addLast(next)
            }
            from = target
        }
        steps.lastOrNull()?.stopAtEnd = true
        nextStep()
    }

    private fun nextStep() {
        val next = steps.removeFirstOrNull()
        step = next
        // An empty route finishes the walk at once.
        if (next == null) finish() else next.begin(owner)
    }

    override fun update(dt: Float) {
        val current = step ?: return
        current.update(dt)
        if (current.isFinished) nextStep()
    }

    override fun cancel() {
        // The running step is cancelled first, so its movement ends before this task finishes.
        step?.cancel()
        super.cancel()
    }

    override fun getName(): String = "walk"

    override fun getDescription(): String = "walkTo(${targets.joinToString()})"
}
