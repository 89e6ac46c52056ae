// Stand-in for the engine (the host program): its 4-component vector (colours as r, g, b, a).
package math

class Vector4(x: Float, y: Float, z: Float, w: Float) {
    val v = floatArrayOf(x, y, z, w)
}
