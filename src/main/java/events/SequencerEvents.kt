package events

import script.spine.ScriptSpineActor

/** The scene sequencer's events; the shared ones (rain, disappear, beware_road) are posted as these. */
object SequencerEvents {
    open class SequencerEvent(name: String, source: ScriptSpineActor? = null, sticky: Boolean = false) : ScriptEvents.Event(name, source, sticky)

    interface Listener : EventHub.Listener<Any>
}
