// Stand-in for the engine (the host program): fires onTick every interval ms of the renderer's frame clock.
package time

import rs.core.event.EventListener
import rs.core.event.Signal
import rs.lib.mp.pixi.PixiRoot

class Ticker(private val interval: Long) {
    val onTick = Signal<Ticker>()
    private var running = false
    private var elapsed = 0L

    private val frameListener = EventListener<Long> { dt ->
        elapsed += dt
        while (running && elapsed >= interval) {
            elapsed -= interval
            onTick.dispatch(this)
        }
    }

    fun setEnabled(value: Boolean) {
        if (value == running) {
            return
        }
        if (value) {
            running = true
            elapsed = 0L
            PixiRoot.get().frameClock.onTick.add(frameListener)
        } else {
            stop()
        }
    }

    fun stop() {
        running = false
        PixiRoot.get().frameClock.onTick.remove(frameListener)
    }
}
