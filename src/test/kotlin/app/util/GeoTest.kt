/*
 * Checks Geo's distance formula, its parameter copying, and its thread check and queue flushing
 * around the platform dispatcher. Platform holds a single dispatcher shared by all tests, so the
 * After hook clears it. onWorker runs a block on a fresh thread and hands its exception back to
 * the test thread.
 */
package app.util

import app.core.Dispatcher
import app.core.Platform
import app.params.Params
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GeoTest {

    @After
    fun removeDispatcher() = Platform.setDispatcher(null)

    /** Runs [block] on a new thread and returns what it threw, if anything. */
    private fun onWorker(block: () -> Unit): Throwable? {
        var thrown: Throwable? = null
        // The result is read only after join, which makes the worker's write to thrown visible on
        // this thread.
        val thread = Thread { thrown = runCatching(block).exceptionOrNull() }
        thread.start()
        thread.join()
        return thrown
    }

    @Test
    fun distance() {
        // One degree along a meridian, or along the equator, gives about 111 195 within 1, and
        // identical points give exactly 0.
        assertEquals(111_195.0, Geo.haversineKm(0.0, 0.0, 1.0, 0.0), 1.0)
        assertEquals(111_195.0, Geo.haversineKm(0.0, 10.0, 0.0, 11.0), 1.0)
        assertEquals(0.0, Geo.haversineKm(48.0, 2.0, 48.0, 2.0), 0.0)
    }

    @Test
    fun copyParams() {
        val params = Params()
        params.put("b", 1)
        params.put("a", null)
        // The copy keeps insertion order, including the null entry, and adding to it leaves the
        // original at 2 entries.
        val copy = Geo.copyParams(params)
        copy.put("c", 3)
        assertEquals(listOf("b", "a", "c"), copy.keys())
        assertEquals(1, copy.get("b"))
        assertNull(copy.get("a"))
        assertEquals(2, params.size())
    }

    @Test
    fun workerThreadCheck() {
        // With no dispatcher the check passes on any thread. Once one is set, it passes on this
        // thread and throws on a worker with the message "Not worker thread".
        assertNull(onWorker { Geo.assertNotWorkerThread() })
        Platform.setDispatcher(Dispatcher())
        Geo.assertNotWorkerThread()
        val thrown = onWorker { Geo.assertNotWorkerThread() }
        assertEquals("Not worker thread", (thrown as RuntimeException).message)
    }

    @Test
    fun flushQueue() {
        val dispatcher = Dispatcher()
        Platform.setDispatcher(dispatcher)
        val ran = mutableListOf<Thread>()
        // A post made from a worker does not run until flushQueue, which runs it on the calling
        // thread. A second flush finds the queue empty.
        onWorker { dispatcher.post { ran.add(Thread.currentThread()) } }
        assertTrue(ran.isEmpty())
        Geo.flushQueue()
        assertEquals(listOf(Thread.currentThread()), ran)
        Geo.flushQueue()
        assertEquals(1, ran.size)
    }
}
