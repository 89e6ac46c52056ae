// Stand-in for the engine (the host program): its 3-D vector.
package math

class Vec3(x: Float, y: Float, z: Float) {
    val v = floatArrayOf(x, y, z)

    constructor(xyz: Float) : this(xyz, xyz, xyz)

    val values: FloatArray
        get() = v

    fun values(): FloatArray = v

    fun data(): FloatArray = v

    fun coords(): FloatArray = v

    operator fun get(i: Int): Float = v[i]

    /** Sets x and z from a ground vector (x, z). */
    fun set(xz: Vec2) {
        v[0] = xz.v[0]
        v[2] = xz.v[1]
    }

    /** The length over the ground (x, z). */
    val speed: Float
        get() = kotlin.math.sqrt(v[0] * v[0] + v[2] * v[2])
}
