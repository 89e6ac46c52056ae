package script.spine

/** What a RepeatScript wraps: a script (a scene part, a script's context). */
typealias RepeatSpec = ScriptSpineActor
