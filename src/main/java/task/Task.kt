package task

import script.spine.ScriptSpineActor

/**
 * One step of a script's command queue. The queue starts it once, updates it every frame with the
 * frame's seconds until it finishes, and then starts the next one.
 */
open class Task {
    private var ownerScript: ScriptSpineActor? = null
    private val onFinish = FinishSignal()
    var isStarted = false
        private set
    var isFinished = false
        private set
    private var cancelled = false

    /** The script whose queue runs this task. */
    val owner: ScriptSpineActor
        get() = checkNotNull(ownerScript) { "${getName()} is not started" }

    fun begin(script: ScriptSpineActor) {
        ownerScript = script
        isStarted = true
        start()
    }

    open fun start() {
        finish()
    }

    /** Makes a finished task ready to run again (the repeat wrapper reruns its task). */
    fun reset() {
        isStarted = false
        isFinished = false
        cancelled = false
    }

    open fun update(dt: Float) {
    }

    open fun getName(): String = javaClass.simpleName

    open fun getDescription(): String = getName()

    fun getOnFinish(): FinishSignal = onFinish

    fun isCancelled(): Boolean = cancelled

    fun finish() {
        if (isFinished) return
        isFinished = true
        onFinish.dispatch(this)
    }

    open fun cancel() {
        if (isFinished) return
        cancelled = true
        finish()
    }

    /** Finishes the task once the animation on the owner's track has played to its end. */
    fun advance(track: Int, dt: Float) {
        val entry = owner.spineObject.state.getCurrent(track)
        if (entry == null || (!entry.loop && entry.isComplete())) {
            finish()
        }
    }

    override fun toString(): String = getDescription()

    class FinishSignal {
        private val listeners = ArrayList<(Task) -> Unit>()

        fun subscribe(listener: (Task) -> Unit) {
            listeners.add(listener)
        }

        fun dispatch(task: Task) {
            for (listener in listeners.toList()) listener(task)
        }
    }
}
