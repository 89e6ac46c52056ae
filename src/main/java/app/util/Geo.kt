package app.util

import app.core.MathUtils
import app.core.Platform
import app.params.Params
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * General-purpose utilities.
 */
object Geo {

    fun flushQueue() {
        Platform.dispatcher.flush()
    }

    // -----------------------------------------------------------------------
    // Thread safety
    // -----------------------------------------------------------------------

    /**
     * Throws if a dispatcher exists and it reports a worker thread.
     */
    fun assertNotWorkerThread() {
        // Without a dispatcher the check is skipped, so this never throws.
        if (Platform.hasDispatcher && Platform.dispatcher.isWorker()) {
            throw RuntimeException("Not worker thread")
        }
    }

    // -----------------------------------------------------------------------
    // Parameters
    // -----------------------------------------------------------------------

    /**
     * Creates a shallow copy of a Params instance.
     */
    fun copyParams(params: Params): Params {
        val copy = Params()
        for (i in 0 until params.size()) {
            val key = params.keys()[i]
            copy.put(key, params.get(key))
        }
        return copy
    }

    // -----------------------------------------------------------------------
    // IDs
    // -----------------------------------------------------------------------

    /**
     * Generates a short hex ID string based on the current timestamp.
     */
    fun nowHexId(): String {
        // Calls within the same millisecond return equal IDs.
        return Platform.nowMillis().toString(16)
    }

    // ─── Geo / Distance ──────────────────────────────────────────────────────────

    /**
     * Haversine distance in meters between two lat/lon coordinates.
     */
    fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = MathUtils.toRadians(lat2 - lat1)
        val dLon = MathUtils.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(MathUtils.toRadians(lat1)) * cos(MathUtils.toRadians(lat2)) *
            sin(dLon / 2) * sin(dLon / 2)
        // c is the central angle in radians.
        val c = 2 * atan2(sqrt(a), sqrt(1.0 - a))
        // Multiplying by 6371 km times 1000 gives meters. For example, one degree of latitude
        // apart gives about 111,195.
        return c * 6371.0 * 1000.0
    }

}
