package random

import kotlin.random.Random

/** Picks a value with a chance proportional to its weight; the weights need not sum to 1. */
class WeightedRandom(private vararg val entries: Pair<Float, Any>) {
    fun pick(random: Random = Random): Any {
        var x = random.nextFloat() * entries.sumOf { it.first.toDouble() }.toFloat()
        for ((weight, value) in entries) {
            x -= weight
            if (x < 0f) return value
        }
        return entries.last().second
    }
}
