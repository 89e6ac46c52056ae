package interaction

/**
 * An AI injected into a script by another actor (S the script, R the result): started once, completed
 * with its result.
 */
abstract class Interaction<S, R> {
    private var started = false
    private var completed = false
    var result: R? = null
        private set

    fun isStarted(): Boolean = started

    fun isCompleted(): Boolean = completed

    fun start() {
        started = true
        onStart()
    }

    protected open fun onStart() {
    }

    fun complete(value: R) {
        result = value
        completed = true
    }
}
