/*
 * Base for dragonfly scripts: it turns off script movement and offers a one-shot trail command
 * that uses a random fly trail name.
 */
package app.dragonfly

import trail.TrailBase
import random.Randoms
import app.util.StringUtils
import script.spine.ScriptSpineActor

abstract class DragonflyBase : ScriptSpineActor("Dragonfly") {
    fun getDragonfly(): Dragonfly {
        // Throws ClassCastException if the script runs on an actor that is not a Dragonfly.
        return this.spineActor as Dragonfly
    }

    init {
        movement.setEnabled(false)
    }

    inner class Trail(duration: Float) : TrailBase(
        Randoms.pick(TRAIL_NAMES),
        1000,
        duration
    ) {
        init {
            setRepeatCount(0)
        }

        override fun start() {
            super.start()
        }
    }

    companion object {
        private val TRAIL_NAMES = StringUtils.numberedNames("trail_fly_", 2, 1)
    }
}
