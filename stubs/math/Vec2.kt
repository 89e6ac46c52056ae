// Stand-in for the engine (the host program): its 2-D vector.
package math

class Vec2(x: Float, y: Float) {
    val v = floatArrayOf(x, y)

    constructor(xy: Float) : this(xy, xy)

    fun minus(other: Vec2): Vec2 = Vec2(v[0] - other.v[0], v[1] - other.v[1])

    override fun toString(): String = "(${v[0]}, ${v[1]})"
}
