// Stand-in for the engine (the host program): a listener of one kind of event.
package rs.core.event

fun interface EventListener<T> {
    fun onEvent(value: T)
}
