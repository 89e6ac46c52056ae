// Stand-in for the engine (the host program): the tracks of a Spine skeleton, advanced by the frame clock.
package rs.lib.mp.spine

import rs.core.log

class SpineAnimationState(private val owner: SpineObject) {
    private val tracks = ArrayList<SpineTrackEntry?>()
    private val queued = HashMap<Int, ArrayDeque<SpineTrackEntry>>()
    var defaultMix = 0f

    fun getCurrent(track: Int): SpineTrackEntry? = tracks.getOrNull(track)

    // The placeholder skeleton answers any animation name.
    fun hasAnimation(name: String): Boolean = name.isNotEmpty()

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry {
        queued.remove(track)
        val entry = SpineTrackEntry(name, loop)
        entry.state = this
        entry.mixDuration = defaultMix
        replace(track, entry)
        return entry
    }

    // Queues an animation to start when the current one on the track completes, after delay seconds.
    fun addAnimation(track: Int, name: String, loop: Boolean, delay: Float): SpineTrackEntry {
        if (getCurrent(track) == null) {
            return setAnimation(track, name, loop).also { it.trackTime = -delay }
        }
        val entry = SpineTrackEntry(name, loop)
        entry.state = this
        entry.trackTime = -delay
        queued.getOrPut(track) { ArrayDeque() }.addLast(entry)
        return entry
    }

    fun clearTrack(track: Int) {
        queued.remove(track)
        replace(track, null)
    }

    fun clearTracks() {
        for (i in tracks.indices) {
            clearTrack(i)
        }
    }

    private fun replace(track: Int, entry: SpineTrackEntry?) {
        while (tracks.size <= track) {
            tracks.add(null)
        }
        val old = tracks[track]
        tracks[track] = entry
        if (old != null) {
            old.isEnded = true
            // Ends the replaced entry at once with no interrupt event, whereas Spine sends
            // interrupt first.
            old.listener?.onEnd(old)
        }
        if (entry != null) {
            log("[spine] ${owner.name}: track $track = ${entry.animationName}${if (entry.loop) " (loop)" else ""}")
        }
    }

    fun update(dt: Float) {
        for (i in tracks.indices) {
            val entry = tracks[i] ?: continue
            entry.advance(dt)
            val next = queued[i]?.firstOrNull()
            // Unlike Spine, a queued entry here waits for the current one to complete, whatever
            // its delay.
            if (next != null && entry.isComplete()) {
                queued[i]?.removeFirst()
                replace(i, next)
            }
        }
    }
}
