package animation

import scene.Owner

/**
 * How a scene places its actor: moved by an offset (mode 0: in place of the script's offset, 1: added
 * to it), holding the arm pose `variant` (0: none) on track 2 while the scene runs.
 */
abstract class Pose {
    private var offsetX = 0f
    private var offsetY = 0f
    private var variant = 0
    private var mode = 0

    fun setOffsetX(value: Float) {
        offsetX = value
    }

    fun setOffsetY(value: Float) {
        offsetY = value
    }

    fun setVariant(value: Int) {
        variant = value
    }

    fun setMode(value: Int) {
        mode = value
    }

    abstract fun getOwner(): Owner

    fun apply() {
        val owner = getOwner()
        val offset = owner.offset.v
        if (mode == 0) offset.fill(0f)
        offset[0] += offsetX
        offset[1] += offsetY
        if (variant > 0) owner.animationTracks.setAnimation(POSE_TRACK, "pose/$variant", true)
    }

    companion object {
        const val POSE_TRACK = 2
    }
}
