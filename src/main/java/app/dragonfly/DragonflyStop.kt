/*
 * Runs one dragonfly pass. It resets and reskins the pooled actor, places it just beyond the view,
 * and queues trail commands followed by a release. The actor goes back to the pool when the script
 * stops.
 */
package app.dragonfly

import common.DirectionUtils
import command.ReleaseCommand
import random.Randoms
import app.util.StringUtils
import kotlin.random.Random

class DragonflyStop : DragonflyBase() {
    override fun onTick(dt: Long) {
    }

    override fun onStop() {
        getDragonfly().returnToPool()
    }

    override fun onStart() {
        val dragonfly = getDragonfly()
        dragonfly.name = "dragonfly"
        dragonfly.resetState()
        dragonfly.randomizeSkin()

        val landScrollViewMinZ = landscapeContext.landView().scrollView().minZ()
        val width = 400f
        val fromZ = landScrollViewMinZ - width

        // Height falls between -200 and -100, depth lies in the 400 units before the scroll view's
        // minZ, and direction is 1 or 2.
        dragonfly.worldY = -100f - Random.nextFloat() * 100f
        dragonfly.worldZ = fromZ + Random.nextFloat() * width
        dragonfly.direction = if (Random.nextBoolean()) 1 else 2
        val duration = Randoms.range(0.22f, 0.29f)

        // Start just outside the viewport
        dragonfly.worldX = spineActor.getOffViewportWorldX(DirectionUtils.directionToLeft(target.direction))

        if (Random.nextFloat() < 0.5f) {
            // Half the passes first move in with a flagged trail and a stop animation. For
            // example, a second nextFloat of 0.5 and a duration of 0.25 give 100 - 250 = -150
            // units times the direction's sign.
            dragonfly.worldX = dragonfly.worldX + (Random.nextFloat() * 100 + 50 - duration * 1000) * DirectionUtils.directionToHorizontalSign(
                dragonfly.direction
            )
            val trail = Trail(duration)
            trail.setFlags(1)
            pushCommand(trail)

            val animName = Randoms.pick(STOP_TRAIL_NAMES)
            this.playAnimation(animName)
        }

        pushCommand(Trail(duration))
        pushCommand(ReleaseCommand())
    }

    companion object {
        private val STOP_TRAIL_NAMES = StringUtils.numberedNames("trail_stop_", 4, 1)
    }
}
