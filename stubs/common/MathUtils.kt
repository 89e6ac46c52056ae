// Stand-in for the engine (the host program): math helpers.
package common

object MathUtils {
    // Maps value linearly from [inMin, inMax] to [outMin, outMax]; values outside the range are not clamped.
    fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
        outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin)
}
