/*
 * Converts degrees to radians as degrees / 180 * PI; 90.0 gives PI / 2.
 */
package app.core

import kotlin.math.PI

object MathUtils {
    fun toRadians(degrees: Double): Double = degrees / 180.0 * PI
}
