// Stand-in for the engine (the host program): matrix helpers.
package math

object Matrices {
    // An identity 2-D affine matrix [a, b, c, d, tx, ty]
    fun create(): FloatArray = floatArrayOf(1f, 0f, 0f, 1f, 0f, 0f)
}
