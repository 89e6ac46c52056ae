package scene

import script.spine.ScriptSpineActor

/** The scene a layer or a pose belongs to, and the host a script's context runs: the scene script. */
typealias Scene = ScriptSpineActor
typealias Owner = ScriptSpineActor
typealias ContextHost = ScriptSpineActor
