package people

import character.SceneSpec
import rs.core.info
import script.spine.ScriptSpineActor

/** Spawns the scene an enabled spec creates: the actor runs it as its next script once the running one is done. */
class SpawnScript(private val spec: SceneSpec) : ScriptSpineActor("spawn") {
    override fun onStart() {
        if (spec.enabled) {
            val next = spec.createScript() as ScriptSpineActor
            val actor = spineActor
            info("spawn ${next.scriptId} for ${actor.name}")
            actor.whenIdle { actor.runScript(next) }
        }
        finish()
    }
}
