// Stand-in for the engine (the host program): math helpers.
package math

object MathUtil {
    // Maps value from [min, max] onto [0, 1], clamped.
    fun normalize(value: Float, min: Float, max: Float): Float = ((value - min) / (max - min)).coerceIn(0f, 1f)
}
