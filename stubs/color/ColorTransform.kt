// Stand-in for the engine (the host program): a colour transform, drawn colour = colour * multiplier + offset.
package color

// values: offsets r, g, b, a at 0..3, multipliers r, g, b, a at 4..7
class ColorTransform(val values: FloatArray = floatArrayOf(0f, 0f, 0f, 0f, 1f, 1f, 1f, 1f)) {
    operator fun get(i: Int): Float = values[i]

    operator fun set(i: Int, value: Float) {
        values[i] = value
    }

    companion object {
        // Every channel, alpha included, multiplied by f: of(0f) hides, of(1f) leaves as drawn
        fun of(f: Float): ColorTransform = ColorTransform(floatArrayOf(0f, 0f, 0f, 0f, f, f, f, f))
    }
}

// Brightness from -1 (black) through 0 (unchanged) to 1 (white)
fun brightnessTransform(f: Float): ColorTransform {
    val b = f.coerceIn(-1f, 1f)
    val m = 1f - kotlin.math.abs(b)
    val o = if (b > 0f) b else 0f
    return ColorTransform(floatArrayOf(o, o, o, 0f, m, m, m, 1f))
}
