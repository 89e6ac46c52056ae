// Stand-in for the engine (the host program): a list of listeners that an event is dispatched to.
package rs.core.event

class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()
    // Function listeners; bound references to the same function on the same receiver compare equal
    private val functions = ArrayList<(T) -> Unit>()

    fun add(listener: EventListener<T>) {
        listeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun add(listener: (T) -> Unit) {
        functions.add(listener)
    }

    fun remove(listener: (T) -> Unit) {
        functions.remove(listener)
    }

    fun dispatch(value: T) {
        // A listener may add or remove listeners while the event is being dispatched.
        for (listener in listeners.toList()) {
            listener.onEvent(value)
        }
        for (listener in functions.toList()) {
            listener(value)
        }
    }
}
