// Stand-in for the engine (the host program): the app's clock and main thread. The time is the host's
// simulated time when it runs the frame clock, so that runs are repeatable.
package env

object AppRuntime {
    var timeMs = 0L
    val mainThread = MainThread()

    fun now(): Long = timeMs

    class MainThread {
        private val posted = ArrayList<Pair<Long, () -> Unit>>()

        fun postDelayed(runnable: () -> Unit, delayMs: Long) {
            posted.add(timeMs + delayMs to runnable)
        }

        // Runs what is due; the host calls it after each frame.
        fun runDue() {
            val due = posted.filter { it.first <= timeMs }
            posted.removeAll(due)
            due.forEach { it.second() }
        }
    }
}
