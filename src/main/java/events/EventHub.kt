package events

import rs.core.log
import script.spine.ScriptSpineActor

/**
 * The arena's bus of named events. Listeners subscribe by name; a sticky event is kept under its name
 * (has, remove) and handed to listeners that subscribe after it was posted.
 */
class EventHub {
    open class Event(val name: String, val source: ScriptSpineActor? = null, val sticky: Boolean = false) {
        fun type(): String = name

        fun getType(): String = name

        fun getSender(): skeleton.Actor? = source?.character
    }

    interface Listener<E> {
        fun onEvent(e: E)
    }

    private val subscribers = ArrayList<Pair<String, Listener<*>>>()
    private val kept = LinkedHashMap<String, Event>()

    /** The script that last took the hub as its board; a state entry posted through it goes when that script finishes. */
    var board: ScriptSpineActor? = null

    fun post(e: Event) {
        if (e.sticky) kept[e.name] = e
        if (e is ScriptSpineActor.StateEntry) board?.addFinishCallback { kept.remove(e.name, e) }
        log("[events] ${e.name}${e.source?.let { " from ${it.scriptId}" } ?: ""}")
        for (entry in subscribers.toList()) {
            if (entry.first == e.name && entry in subscribers) deliver(entry.second, e)
        }
    }

    fun dispatch(e: Event) = post(e)

    fun subscribe(name: String, listener: Listener<*>) {
        subscribers.add(name to listener)
        kept[name]?.let { deliver(listener, it) }
    }

    fun addListener(name: String, listener: Listener<*>) = subscribe(name, listener)

    fun unsubscribe(listener: Listener<*>) {
        subscribers.removeAll { it.second === listener }
    }

    fun removeListener(listener: Listener<*>) = unsubscribe(listener)

    fun remove(name: String) {
        kept.remove(name)
    }

    fun has(name: String): Boolean = name in kept

    @Suppress("UNCHECKED_CAST")
    private fun deliver(listener: Listener<*>, e: Event) {
        (listener as Listener<Any?>).onEvent(e)
    }
}
