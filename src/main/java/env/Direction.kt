package env

/** Directions as actors hold them: 1 faces right, 2 faces left. */
object Direction {
    fun opposite(direction: Int): Int = if (direction == 1) 2 else 1

    fun sign(direction: Int): Float = if (direction == 2) -1f else 1f

    /** The side an actor facing direction comes from: left (2) when it faces right. */
    fun directionToLeft(direction: Int): Int = opposite(direction)

    fun directionToHorizontalSign(direction: Int): Float = sign(direction)
}
