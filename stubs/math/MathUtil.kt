// Stand-in for the engine (the host program): math helpers.
package math

object MathUtil {
    // Maps value from [min, max] onto [0, 1], clamped.
    fun normalize(value: Float, min: Float, max: Float): Float = ((value - min) / (max - min)).coerceIn(0f, 1f)

    // Where t lies from a to b, clamped to [0, 1]
    fun progress(a: Float, b: Float, t: Float): Float = normalize(t, a, b)

    // 0 at edge0 rising smoothly to 1 at edge1 (a falling edge when edge1 < edge0)
    fun smoothStep(x: Float, edge0: Float, edge1: Float): Float {
        val t = normalize(x, edge0, edge1)
        return t * t * (3f - 2f * t)
    }
}
