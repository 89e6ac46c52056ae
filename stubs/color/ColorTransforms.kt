// Stand-in for the engine (the host program): operations on colour transforms; each returns a new one.
package color

import math.Color
import math.Vector4

object ColorTransforms {
    fun copy(ct: ColorTransform): ColorTransform = ColorTransform(ct.values.copyOf())

    // White light of strength f added to every colour channel
    fun tint(f: Float): ColorTransform = ColorTransform(floatArrayOf(f, f, f, 0f, 1f, 1f, 1f, 1f))

    // ct with the colour rgb, weighted by its w, added as light
    fun tint(ct: ColorTransform, color: Vector4): ColorTransform {
        val r = copy(ct)
        for (i in 0..2) r[i] += color.v[i] * color.v[3]
        return r
    }

    // The drawn colour of ct scaled channel by channel by color
    fun multiply(ct: ColorTransform, color: Color): ColorTransform {
        val r = copy(ct)
        val k = floatArrayOf(color.r, color.g, color.b, color.a)
        for (i in 0..3) {
            r[i] *= k[i]
            r[i + 4] *= k[i]
        }
        return r
    }

    // a at t = 0 to b at t = 1
    fun interpolate(a: ColorTransform, b: ColorTransform, t: Float): ColorTransform =
        ColorTransform(FloatArray(8) { a[it] + (b[it] - a[it]) * t })
}
