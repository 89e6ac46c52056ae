package random

import kotlin.random.Random

/** Picks a value with a chance proportional to its weight; the weights need not sum to 1. */
class WeightedRandom<T>(private val entries: Array<out Pair<Float, T>>) {
    fun pick(random: Random = Random): T {
        var x = random.nextFloat() * entries.sumOf { it.first.toDouble() }.toFloat()
        for ((weight, value) in entries) {
            x -= weight
            if (x < 0f) return value
        }
        return entries.last().second
    }

    fun next(): T = pick()

    companion object {
        operator fun <T> invoke(vararg entries: Pair<Float, T>): WeightedRandom<T> = WeightedRandom(entries)
    }
}
