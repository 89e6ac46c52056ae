// Stand-in for the engine (the host program): its 4-component vector (colours as r, g, b, a).
package math

class Vector4(x: Float, y: Float, z: Float, w: Float) {
    val v = floatArrayOf(x, y, z, w)

    constructor(xyz: Vec3, w: Float) : this(xyz.v[0], xyz.v[1], xyz.v[2], w)

    fun data(): FloatArray = v
}
