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
) {
    constructor(name: String, loop: Boolean, queued: Boolean, holdPrevious: Boolean) : this(name, loop, queued, holdPrevious, 0f, Float.NaN)

    val animation: String
        get() = name
}
