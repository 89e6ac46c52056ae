package app.core

import app.util.Strings

object Platform {
    private var current: Dispatcher? = null

    /** False until the host sets a dispatcher. */
    val hasDispatcher: Boolean
        get() = current != null

    val dispatcher: Dispatcher
        get() = checkNotNull(current) { "No dispatcher" }

    /** The host sets the dispatcher of its main thread at start; null removes it. */
    fun setDispatcher(dispatcher: Dispatcher?) {
        current = dispatcher
    }

    fun nowMillis(): Long = System.currentTimeMillis()

    fun formatNumber(value: Double, pattern: String): String = Strings.format2(pattern, value)
}
