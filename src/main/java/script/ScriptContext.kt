package script

import scene.ContextHost
import script.spine.ActivityResult
import script.spine.ScriptSpineActor

/**
 * Runs its host scene at a place: puts the actor at walk node `location` facing the direction's sign,
 * then runs the host. An exclusive context turns away activity requests while it runs.
 */
abstract class ScriptContext : ScriptSpineActor("script_context") {
    private var location = 0
    private var facing = 1f
    private var priority = 0
    private var exclusive = false

    fun setLocation(node: Int) {
        location = node
    }

    fun setDirection(sign: Float) {
        facing = sign
    }

    fun setPriority(value: Int) {
        priority = value
    }

    fun setExclusive(value: Boolean) {
        exclusive = value
    }

    abstract fun getHost(): ContextHost

    override fun getPriority(): Float = priority.toFloat()

    override fun rejectActivity(activityId: String): ActivityResult =
        if (exclusive) ActivityResult.REJECT else ActivityResult.PASS

    override fun onStart() {
        val host = getHost()
        setPositionToNode(location)
        spineActor.visible = true
        setDirectionAndUpdate(if (facing < 0f) 2 else 1)
        host.flags = flags
        add(host)
    }
}
