package random

import kotlin.random.Random

object Randoms {
    fun <T> pick(items: Array<T>): T = items[Random.nextInt(items.size)]

    /** A uniform value in [from, to). */
    fun range(from: Float, to: Float): Float = from + Random.nextFloat() * (to - from)

    fun random(from: Float, to: Float): Float = range(from, to)

    /** A uniform value in [from, to]. */
    fun randomLong(from: Long, to: Long): Long = Random.nextLong(from, to + 1)
}
