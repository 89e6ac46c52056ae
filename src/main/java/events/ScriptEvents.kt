package events

import script.spine.ScriptSpineActor

/** Script events on the arena's hub, read by listeners that take any event. */
object ScriptEvents {
    open class Event(name: String, source: ScriptSpineActor? = null, sticky: Boolean = false) : EventHub.Event(name, source, sticky)

    interface Listener : EventHub.Listener<Any>
}
