package task

import script.spine.ScriptSpineActor
import skeleton.Actor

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

    /** The hooks under their several names: start = begin = startAction, update = tick = updateAction = updatePosition. */
    open fun start() {
        begin()
    }

    open fun begin() {
        startAction()
    }

    open fun startAction() {
        finish()
    }

    /** Makes a finished task ready to run again (the repeat wrapper reruns its task). */
    fun reset() {
        isStarted = false
        isFinished = false
        cancelled = false
    }

    open fun update(dt: Float) {
        tick(dt)
    }

    open fun tick(dt: Float) {
        updateAction(dt)
    }

    open fun updateAction(dt: Float) {
        updatePosition(dt)
    }

    open fun updatePosition(dt: Float) {
    }

    /** The name under its several names: getName = taskName = actionName = id = getActionId = getAnimationName. */
    open fun getName(): String = taskName()

    open fun taskName(): String = actionName

    open val actionName: String
        get() = id

    open val id: String
        get() = getActionId()

    open fun getActionId(): String = getAnimationName()

    open fun getAnimationName(): String = javaClass.simpleName

    open fun getDescription(): String = getName()

    /** The actor of the script that runs this task. */
    val actor: Actor
        get() = owner.spineActor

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
        advanceTrack(track, dt)
    }

    /** Like advance, running onComplete first when the track is done. */
    fun advanceTrack(track: Int, dt: Float, onComplete: (() -> Unit)? = null) {
        if (isFinished) return
        val entry = owner.spineObject.state.getCurrent(track)
        if (entry == null || (!entry.loop && entry.isComplete())) {
            onComplete?.invoke()
            finish()
        }
    }

    fun waitForTrack(track: Int, dt: Float) = advanceTrack(track, dt)

    fun runPart(track: Int, dt: Float, onComplete: () -> Unit) = advanceTrack(track, dt, onComplete)

    fun runAt(track: Int, dt: Float, onComplete: () -> Unit) = advanceTrack(track, dt, onComplete)

    /** Finishes once done() answers true. */
    fun updateUntil(dt: Float, done: () -> Boolean) {
        if (!isFinished && done()) finish()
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
