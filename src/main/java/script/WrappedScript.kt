package script

/** What a scene gives to be run in its place: its context. */
typealias WrappedScript = script.spine.RepeatSpec
