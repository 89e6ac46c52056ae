package repeat

import script.spine.RepeatSpec
import script.spine.ScriptSpineActor
import task.CallbackTask
import task.Task

/**
 * The repeat wrapper. Wrapping a script, it runs that script on the actor with the wrapper's flags and
 * finishes with it (a scene part, or a script's context); a cancelled script cancels the wrapper through
 * its resetPlayback. Wrapping a task (stand, follow), it runs the task again each time it ends, until the
 * wrapper is cancelled or another script starts beside it. It ticks its own queue when it runs as a child.
 */
class RepeatScript private constructor(private val spec: RepeatSpec?, private val task: Task?) :
    ScriptSpineActor(spec?.scriptId ?: "repeat") {
    var sceneName: String? = null
    var joint = false

    init {
        // A part started as another script's child plays on its own actor.
        if (spec != null && spec.hasActor()) actor = spec.actor
    }

    constructor(spec: RepeatSpec) : this(spec, null)

    constructor(task: Task) : this(null, task)

    /** Repeats a plain task (standing about, following) rather than running a scene. */
    val repeatsTask: Boolean
        get() = task != null

    override fun onStart() {
        val wrapped = spec
        if (wrapped != null) {
            wrapped.flags = flags
            run(wrapped)
        } else {
            val repeated = checkNotNull(task)
            autoFinish = false
            repeated.getOnFinish().subscribe { if (isActive && !it.isCancelled()) pushCommand(CallbackTask { ok -> if (ok) repeatTask() }) }
            repeatTask()
        }
    }

    private fun repeatTask() {
        val repeated = checkNotNull(task)
        repeated.reset()
        pushCommand(repeated)
    }

    override fun doTick(dt: Long) {
        super.doTick(dt)
        // A plain task's repeat gives way to a scene part started beside it on the same script
        if (task != null && parent?.children()?.any { it !== this } == true) return finish()
        if (parent != null && isActive && !frozen) {
            commandQueue.tick(dt / 1000.0f)
        }
    }

    /** Turns the actor to a direction. */
    class DirectionTask(private val direction: Int) : Task() {
        override fun begin() {
            owner.setDirectionAndUpdate(direction)
            finish()
        }
    }

    override fun toString(): String = "RepeatScript(${spec ?: task}, scene=$sceneName)"
}
