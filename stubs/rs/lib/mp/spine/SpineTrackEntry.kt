// Stand-in for the engine (the host program): one animation playing on a track of a Spine animation state.
package rs.lib.mp.spine

class SpineTrackEntry(val animationName: String, loop: Boolean) {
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
    // The state that plays the entry
    internal var state: SpineAnimationState? = null
    private var completions = 0
    private val completeActions = ArrayList<() -> Unit>()
    val trackDuration: Float
        get() = animationEnd
    val trackRemainingTime: Float
        get() = (animationEnd - trackTime).coerceAtLeast(0f)
    val isComplete: Boolean
        @JvmName("completeFlag") get() = isComplete()

    fun isComplete(): Boolean = trackTime >= animationEnd

    @JvmName("trackTimeOf")
    fun getTrackTime(): Float = trackTime

    // Calls block once, when the animation first completes
    fun runOnComplete(block: () -> Unit) {
        completeActions.add(block)
    }

    // Spine's event types as the listener gets them: 2 end, 4 complete, 5 event (with its name)
    fun setListener(block: (SpineAnimationState, Int, SpineTrackEntry, String) -> Unit) {
        setListener(object : Listener {
            override fun onComplete(entry: SpineTrackEntry) = block(checkNotNull(state), 4, entry, "")

            override fun onEnd(entry: SpineTrackEntry) = block(checkNotNull(state), 2, entry, "")

            override fun onEvent(entry: SpineTrackEntry, event: String) = block(checkNotNull(state), 5, entry, event)
        })
    }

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

    // Advances the time; each time it passes the middle of the animation the placeholder's one event, "snd",
    // is reported, and each time it passes the end, complete.
    internal fun advance(dt: Float) {
        val before = trackTime
        trackTime += dt * timeScale
        repeat(eventsBy(trackTime) - eventsBy(before)) { listener?.onEvent(this, "snd") }
        val done = if (trackTime < 0f) 0 else (trackTime / animationEnd).toInt()
        while (completions < done && (loop || completions == 0)) {
            completions++
            listener?.onComplete(this)
            if (completions == 1) completeActions.toList().forEach { it() }
        }
    }

    private fun eventsBy(time: Float): Int = when {
        time < animationEnd / 2f -> 0
        !loop -> 1
        else -> ((time - animationEnd / 2f) / animationEnd).toInt() + 1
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
