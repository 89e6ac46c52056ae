// Stand-in for the engine (the host program): its 2-D vector.
package math

class Vec2(x: Float, y: Float) {
    val v = floatArrayOf(x, y)

    constructor(xy: Float) : this(xy, xy)

    constructor() : this(0f)

    constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())

    var x: Float
        get() = v[0]
        set(value) {
            v[0] = value
        }

    var y: Float
        get() = v[1]
        set(value) {
            v[1] = value
        }

    operator fun get(i: Int): Float = v[i]

    fun data(): FloatArray = v

    val xy: FloatArray
        get() = v

    fun coords(): FloatArray = v

    fun components(): FloatArray = v

    fun toArray(): FloatArray = v

    fun minus(other: Vec2): Vec2 = Vec2(v[0] - other.v[0], v[1] - other.v[1])

    fun sub(other: Vec2): Vec2 = minus(other)

    fun add(other: Vec2): Vec2 = Vec2(v[0] + other.v[0], v[1] + other.v[1])

    fun times(f: Float): Vec2 = Vec2(v[0] * f, v[1] * f)

    fun mul(f: Float): Vec2 = times(f)

    override fun toString(): String = "(${v[0]}, ${v[1]})"
}
