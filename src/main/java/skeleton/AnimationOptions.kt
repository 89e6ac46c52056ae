package skeleton

/**
 * How to set an animation on a track: queued after the current one or replacing it, keeping the previous
 * pose under it (holdPrevious), after delay seconds, mixing over mixDuration seconds (NaN: the script's
 * transition delay).
 */
class AnimationOptions(
    val name: String,
    val loop: Boolean,
    val queued: Boolean,
    val holdPrevious: Boolean,
    val delay: Float,
    val mixDuration: Float,
)
