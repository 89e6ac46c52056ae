package repeat

import script.spine.RepeatSpec
import script.spine.ScriptSpineActor

/**
 * The repeat wrapper: runs its spec's host script on the actor, round after round while the spec asks for
 * another; a cancelled round ends it. It ticks the host's queue itself when it runs as a child.
 */
class RepeatScript(private val spec: RepeatSpec) : ScriptSpineActor("repeat") {
    var sceneName: String? = null
    var joint = false
    private var round = 0

    override fun onStart() {
        runRound()
    }

    private fun runRound() {
        val host = spec.getHost()
        host.flags = flags
        run(host) { finished ->
            round++
            if (isActive && finished && spec.repeatsAfter(round)) runRound()
        }
    }

    override fun doTick(dt: Long) {
        super.doTick(dt)
        if (parent != null && isActive && !frozen) {
            commandQueue.tick(dt / 1000.0f)
        }
    }

    override fun toString(): String = "RepeatScript(${spec.getHost()}, scene=$sceneName)"
}
