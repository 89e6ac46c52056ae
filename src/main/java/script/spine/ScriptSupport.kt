package script.spine

/** The script's helpers for the scenes; nothing is asked of it yet. */
class ScriptSupport(private val script: ScriptSpineActor)
