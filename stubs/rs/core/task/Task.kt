// Stand-in for the engine (the host program): an asynchronous job such as loading; the stand-in loads at once.
package rs.core.task

open class Task {
    var isFinished = false
        private set
    private val callbacks = ArrayList<() -> Unit>()

    open fun start() {
        done()
    }

    protected fun done() {
        if (isFinished) return
        isFinished = true
        callbacks.toList().forEach { it() }
    }

    // Calls back when the task is done, at once if it already is
    fun onFinish(callback: () -> Unit) {
        if (isFinished) callback() else callbacks.add(callback)
    }
}

// Runs its tasks together and is done when all are
class CompositeTask : Task() {
    private val tasks = ArrayList<Task>()

    fun add(task: Task) {
        tasks.add(task)
    }

    override fun start() {
        for (task in tasks) {
            task.onFinish { if (tasks.all { it.isFinished }) done() }
            task.start()
        }
        if (tasks.isEmpty()) done()
    }
}
