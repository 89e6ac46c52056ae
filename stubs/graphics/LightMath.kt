// Stand-in for the engine (the host program): helpers for light effects.
package graphics

import kotlin.math.sin

object LightMath {
    // A factor between 1 - amp and 1 that wavers freq radians a second, for flames and glows
    fun flicker(time: Float, freq: Float, amp: Float): Float = 1f - amp * (0.5f + 0.5f * sin(time * freq))

    fun wave(time: Float, freq: Float, amp: Float): Float = flicker(time, freq, amp)

    // How much daylight there is, 0 at night to 1 in full sun
    fun lightRatio(intensity: Float): Float = intensity.coerceIn(0f, 1f)
}
