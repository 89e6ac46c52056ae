/*
 * Adds up frame seconds as milliseconds and finishes once ms have passed.
 */
package task

/** Waits ms milliseconds of script time. */
open class DelayTask(private val ms: Long) : Task() {
    private var elapsedMs = 0f

    override fun start() {
        // Zero or negative ms finishes at start, without waiting a frame.
        if (ms <= 0L) finish()
    }

    override fun update(dt: Float) {
        elapsedMs += dt * 1000f
        if (elapsedMs >= ms) finish()
    }

    override fun getDescription(): String = "delay($ms)"
}
