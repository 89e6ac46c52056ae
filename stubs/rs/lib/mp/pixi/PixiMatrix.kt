// Stand-in for the engine (the host program): 2-D affine matrices [a, b, c, d, tx, ty].
package rs.lib.mp.pixi

import kotlin.math.cos
import kotlin.math.sin

object PixiMatrix {
    // Writes the object's world transform (its position and rotation within all its parents) into mx.
    fun fillWorldMatrix(dob: DisplayObject, mx: FloatArray) {
        val parent = dob.parent
        if (parent == null) {
            mx[0] = 1f; mx[1] = 0f; mx[2] = 0f; mx[3] = 1f; mx[4] = 0f; mx[5] = 0f
        } else {
            fillWorldMatrix(parent, mx)
        }
        val cos = cos(dob.rotation)
        val sin = sin(dob.rotation)
        val a = mx[0]
        val b = mx[1]
        val c = mx[2]
        val d = mx[3]
        mx[4] += a * dob.x + c * dob.y
        mx[5] += b * dob.x + d * dob.y
        mx[0] = a * cos + c * sin
        mx[1] = b * cos + d * sin
        mx[2] = c * cos - a * sin
        mx[3] = d * cos - b * sin
    }
}
