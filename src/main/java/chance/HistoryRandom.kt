package chance

import kotlin.random.Random

/** Picks indices in 0 until k at random, avoiding the last [memory] picks while another index is left. */
class HistoryRandom(private val memory: Int) {
    private val recent = ArrayDeque<Int>()

    fun next(k: Int): Int {
        val fresh = (0 until k).filter { it !in recent }
        val pick = if (fresh.isEmpty()) Random.nextInt(k) else fresh.random()
        recent.addLast(pick)
        while (recent.size > memory) recent.removeFirst()
        return pick
    }
}
