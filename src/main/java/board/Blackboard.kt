package board

import events.EventHub
import script.spine.ScriptSpineActor

/** Messages between scripts on the arena's hub: a type, the sender and a value. */
object Blackboard {
    interface Listener : EventHub.Listener<Any?>

    class Message(type: String, sender: ScriptSpineActor?, val value: Any? = null) : EventHub.Event(type, sender)
}
