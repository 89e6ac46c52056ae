// Stand-in for the engine (the host program): a script run by its owner's clock, with child scripts.
package script

open class Script<T>(parent: Script<*>?) {
    var parent: Script<*>? = parent
    var isStarted = false
        private set
    // True from start until finish
    var isActive = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    private val children = ArrayList<Script<*>>()
    private val finishCallbacks = ArrayList<(Boolean) -> Unit>()

    fun start() {
        if (isStarted) {
            return
        }
        isStarted = true
        isActive = true
        doInit()
        if (isActive) {
            doStart()
        }
    }

    fun tick(dt: Long) {
        if (!isActive) {
            return
        }
        doTick(dt)
        for (child in children.toList()) {
            if (isActive) child.tick(dt)
        }
    }

    // Starts a child script; callback gets true when it finished without being cancelled.
    fun startChild(child: Script<*>, callback: ((Boolean) -> Unit)? = null) {
        child.parent = this
        children.add(child)
        callback?.let { child.finishCallbacks.add(it) }
        child.start()
    }

    fun addFinishCallback(callback: (Boolean) -> Unit) {
        finishCallbacks.add(callback)
    }

    open fun cancel() {
        if (!isActive) {
            return
        }
        isCancelled = true
    }

    open fun finish() {
        if (!isActive) {
            return
        }
        isActive = false
        isFinished = true
        for (child in children.toList()) {
            child.cancel()
            child.finish()
        }
        doFinish()
        (parent as Script<*>?)?.let {
            it.children.remove(this)
            it.onChildFinish(this)
        }
        for (callback in finishCallbacks.toList()) {
            callback(!isCancelled)
        }
    }

    open fun doInit() {
    }

    open fun doStart() {
        onStart()
    }

    open fun doTick(dt: Long) {
        onTick(dt)
    }

    open fun doFinish() {
        onStop()
    }

    open fun onChildFinish(subScript: Script<*>) {
    }

    open fun onStart() {
    }

    open fun onTick(dt: Long) {
    }

    open fun onStop() {
    }

    fun hasChildren(): Boolean = children.isNotEmpty()

    fun children(): List<Script<*>> = children
}
