package script.spine

import task.Task
import kotlin.reflect.KClass

/**
 * The script's queue of tasks, run one at a time by the root script's tick. When it runs dry the script
 * thinks (onPreThink may queue more); a script that still has nothing to do finishes if autoFinish is set.
 */
class CommandQueue(private val script: ScriptSpineActor) {
    private val pending = ArrayDeque<Task>()
    private var running: Task? = null
    private val idle = Task()
    private var started = false
    private var disposed = false

    fun add(task: Task) {
        pending.addLast(task)
    }

    fun addFirst(task: Task) {
        pending.addFirst(task)
    }

    fun start() {
        started = true
    }

    fun isEmpty(): Boolean = running.let { it == null || it.isFinished } && pending.isEmpty()

    /** The running task, or an idle task when there is none. */
    fun getCurrent(): Task = running ?: idle

    fun getCurrentType(): KClass<out Task> = getCurrent()::class

    fun find(type: KClass<out Task>): Task? = (listOfNotNull(running) + pending).firstOrNull { type.isInstance(it) }

    fun removeIf(predicate: (Task) -> Boolean): Boolean = pending.removeAll(predicate)

    fun removeWhere(predicate: (Task) -> Boolean): Boolean = removeIf(predicate)

    /** The running task's class (an idle task's when none runs). */
    @get:JvmName("currentClass")
    val current: KClass<*>
        get() = getCurrentType()

    @get:JvmName("currentTaskClassOf")
    val currentTaskClass: KClass<*>
        get() = getCurrentType()

    /** Drops the queued tasks and cancels the running one, so that what is queued next starts at once. */
    fun clear() = cancel()

    fun cancel() {
        val task = running
        running = null
        pending.clear()
        task?.cancel()
    }

    fun dispose() {
        disposed = true
    }

    fun tick(dt: Float) {
        var step = dt
        while (!disposed && script.isActive) {
            var task = running
            if (task == null) {
                task = pending.removeFirstOrNull()
                if (task == null) {
                    // While a child it started (a scene part) runs, the script neither thinks nor finishes;
                    // one its actor has replaced by another ends rather than think again
                    if (!script.hasChildren()) {
                        if (script.parent == null && script.actor.script.let { it != null && it !== script }) return script.finish()
                        script.limitThinkCycles()
                    }
                    if (pending.isEmpty()) {
                        if (script.autoFinish && !script.hasChildren()) script.finish()
                        return
                    }
                    continue
                }
                running = task
                script.onStateChanged(task)
                task.begin(script)
            }
            if (!task.isFinished) {
                task.update(step)
                step = 0f
            }
            if (!task.isFinished) return
            if (running === task) running = null
        }
    }
}
