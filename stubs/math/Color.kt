// Stand-in for the engine (the host program): a colour with alpha, components 0..1.
package math

class Color(val r: Float, val g: Float, val b: Float, val a: Float) {
    fun toArray(): FloatArray = floatArrayOf(r, g, b, a)
}
