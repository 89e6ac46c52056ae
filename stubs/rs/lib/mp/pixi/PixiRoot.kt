// Stand-in for the engine (the host program): the renderer's root with its frame clock; nothing is drawn.
package rs.lib.mp.pixi

import math.Matrices
import rs.core.event.Signal

class PixiRoot {
    val frameClock = FrameClock()
    val renderer = Renderer(frameClock)

    fun newMatrix(): FloatArray = Matrices.create()

    companion object {
        private val root = PixiRoot()

        fun get(): PixiRoot = root
    }
}

// The host advances it frame by frame; each tick carries the frame's time in ms.
class FrameClock {
    val onTick = Signal<Long>()

    fun tick(dt: Long) {
        onTick.dispatch(dt)
    }
}

// The renderer: its frame clock, and the thread that runs what is posted to it before the next frame
class Renderer(val frameClock: FrameClock) {
    val threadController = ThreadController()
}

class ThreadController {
    private val posted = ArrayList<() -> Unit>()

    fun post(runnable: () -> Unit) {
        posted.add(runnable)
    }

    fun runPosted() {
        val due = posted.toList()
        posted.clear()
        due.forEach { it() }
    }
}
