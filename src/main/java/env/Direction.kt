package env

/** Directions as actors hold them: 1 faces right, 2 faces left. */
object Direction {
    fun opposite(direction: Int): Int = if (direction == 1) 2 else 1

    fun sign(direction: Int): Float = if (direction == 2) -1f else 1f

    /** The side an actor facing direction comes from: left (2) when it faces right. */
    fun directionToLeft(direction: Int): Int = opposite(direction)

    fun directionToHorizontalSign(direction: Int): Float = sign(direction)

    fun toSign(direction: Int): Float = sign(direction)

    /** Right (1) for a positive sign, else left (2). */
    fun fromSign(sign: Int): Int = if (sign > 0) 1 else 2

    /** The facing of a heading in degrees: right (1) within 90 degrees of 0, else left (2). */
    fun fromDegrees(degrees: Number): Int = if (kotlin.math.cos(Math.toRadians(degrees.toDouble())) >= 0.0) 1 else 2
}
