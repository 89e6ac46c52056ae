package dragonfly

import app.dragonfly.DragonflyBase
import command.ReleaseCommand
import common.DirectionUtils
import random.Randoms
import kotlin.math.abs
import kotlin.random.Random

/**
 * One dragonfly flies across the view on a trail, without stopping, and goes back to the pool.
 */
class DragonflyScript : DragonflyBase() {
    override fun onStart() {
        val dragonfly = getDragonfly()
        dragonfly.resetState()
        dragonfly.randomizeSkin()
        dragonfly.direction = if (Random.nextBoolean()) 1 else 2
        dragonfly.worldY = Randoms.range(-200f, -100f)
        dragonfly.worldZ = landscapeContext.landView().scrollView().minZ() - Randoms.range(0f, 400f)
        dragonfly.worldX = spineActor.getOffViewportWorldX(DirectionUtils.directionToLeft(dragonfly.direction))
        val trail = Trail(Randoms.range(0.22f, 0.29f))
        // As many passes as it takes to get beyond the far side of the view
        trail.setRepeatCount((abs(spineActor.getOffViewportWorldX(dragonfly.direction) - dragonfly.worldX) / trail.distance).toInt())
        pushCommand(trail)
        pushCommand(ReleaseCommand())
    }

    override fun onStop() {
        getDragonfly().returnToPool()
    }
}
