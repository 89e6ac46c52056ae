package events

/** How a child script or a planned walk ended. */
class ScriptEvent(val cancelled: Boolean)
