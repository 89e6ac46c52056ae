package script.spine

import task.Task

/** Stands for one play of the stand clip, or of a random one of its variants; a repeat wrapper plays it on. */
class StandCommand : Task() {
    private var random = false

    fun setRandom(value: Boolean) {
        random = value
    }

    override fun begin() {
        owner.animationTracks.setAnimation(0, if (random) VARIANTS.random() else VARIANTS[0], false)
    }

    override fun update(dt: Float) {
        advance(0, dt)
    }

    override fun getName(): String = "stand"

    companion object {
        val VARIANTS = arrayOf("stand", "stand/idle_1", "stand/idle_2")
    }
}
