// Stand-in for the engine (the host program): the renderer's root with its frame clock; nothing is drawn.
package rs.lib.mp.pixi

import math.Matrices
import rs.core.event.Signal

class PixiRoot {
    val frameClock = FrameClock()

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
