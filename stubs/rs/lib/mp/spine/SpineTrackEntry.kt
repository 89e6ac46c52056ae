// Stand-in for the engine (the host program): one animation playing on a track of a Spine animation state.
package rs.lib.mp.spine

class SpineTrackEntry(val trackIndex: Int, val animationName: String, loop: Boolean) {
    var loop = loop
    // Seconds since the entry started; a negative time is a delay still to run
    var trackTime = 0f
    var timeScale = 1f
    var alpha = 1f
    var mixDuration = 0f
    // Every placeholder animation lasts one second
    val animationEnd = 1f
    var listener: Listener? = null
        private set
    var isEnded = false
        internal set
    private var completions = 0

    fun isComplete(): Boolean = trackTime >= animationEnd

    @JvmName("applyAlphaOf")
    fun setAlpha(value: Float) {
        alpha = value
    }

    @JvmName("applyLoopOf")
    fun setLoop(value: Boolean) {
        loop = value
    }

    @JvmName("applyTimeScaleOf")
    fun setTimeScale(value: Float) {
        timeScale = value
    }

    fun setListener(value: Listener?) {
        listener = value
    }

    fun removeListener() {
        listener = null
    }

    // Advances the time; each time it passes the end of the animation, complete is reported.
    internal fun advance(dt: Float) {
        trackTime += dt * timeScale
        val done = if (trackTime < 0f) 0 else (trackTime / animationEnd).toInt()
        while (completions < done && (loop || completions == 0)) {
            completions++
            listener?.onComplete(this)
        }
    }

    interface Listener {
        fun onComplete(entry: SpineTrackEntry) {
        }

        fun onEnd(entry: SpineTrackEntry) {
        }

        fun onEvent(entry: SpineTrackEntry, event: String) {
        }
    }
}
