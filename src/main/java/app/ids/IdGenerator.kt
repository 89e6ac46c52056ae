package app.ids

import java.util.concurrent.atomic.AtomicLong

/** Ids unique within the process, counting up from 1. */
object IdGenerator {
    private val last = AtomicLong()

    fun nextId(): Long = last.incrementAndGet()
}
