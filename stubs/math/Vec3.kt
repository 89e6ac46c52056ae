// Stand-in for the engine (the host program): its 3-D vector.
package math

class Vec3(x: Float, y: Float, z: Float) {
    val v = floatArrayOf(x, y, z)
}
