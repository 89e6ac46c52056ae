package task

/** Calls back when its turn comes: true when run, false when cancelled before that. */
class CallbackTask(private val callback: (Boolean) -> Unit) : Task() {
    override fun start() {
        finish()
        callback(true)
    }

    override fun cancel() {
        if (isFinished) return
        val wasStarted = isStarted
        super.cancel()
        if (!wasStarted) callback(false)
    }
}
