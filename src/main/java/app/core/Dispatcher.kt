package app.core

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Queue of work posted to the thread that created the dispatcher. Any thread may post; flush() runs
 * what is queued.
 */
class Dispatcher {
    private val thread: Thread = Thread.currentThread()
    private val queue = ConcurrentLinkedQueue<() -> Unit>()

    fun post(work: () -> Unit) {
        queue.add(work)
    }

    /** Runs the queued work in order, including work posted while it runs. */
    fun flush() {
        while (true) {
            val work = queue.poll() ?: return
            work()
        }
    }

    /** True on any thread other than the one that owns this dispatcher. */
    fun isWorker(): Boolean = Thread.currentThread() !== thread
}
