/*
 * Sways the pine groups of the pine_mc clip. onInit wraps each non-null child except trunk_mc in a
 * PineGroup, and a ticker calls swing on every group. Updates pass deltas to the groups and, on
 * full or weather changes, re-check whether the ticker should run.
 */
package app.pine

import common.AppConfig
import time.Ticker
import landscape.Delta
import scene.Landscape
import spec.ChildSpec
import rs.core.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

class PineLandscape : Landscape("pine_mc") {
    private lateinit var groups: MutableList<PineGroup>
    private val ticker = Ticker((AppConfig.swipeAnimationDelay * 33.333332f).toLong())

    // Swings every group on each tick of the ticker
    private val tickListener = object : EventListener<Ticker> {
        override fun onEvent(value: Ticker) {
            var i = 0
            while (i < groups.size) {
                groups[i].swing()
                i += 1
            }
        }
    }

    init {
        ticker.onTick.add(tickListener)
        addChildSpec(ChildSpec(TRUNK_MC, 400f))
    }

    private fun refresh() {
        updateTickerEnabled()
    }

    // The ticker only runs while the part is active and there is wind
    private fun updateTickerEnabled() {
        val context = landscapeContext
        val wind = context.wind()
        val isEnabled = isActive() && wind != 0f
        ticker.setEnabled(isEnabled)
    }

    override fun onStop() {
        // This only stops the ticker; the listener stays attached until onDispose.
        ticker.stop()
        for (group in groups) {
            group.dispose()
        }
    }

    override fun onDispose() {
        ticker.onTick.remove(tickListener)
        ticker.stop()
    }

    override fun onUpdate(delta: Delta) {
        if (enabled) {
            for (group in groups) {
                group.update(delta)
            }
            // Groups update first; the wind may have changed, so the ticker state is checked
            // again.
            if (delta.all || delta.weather) {
                refresh()
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Re-runs the active-and-wind check so the ticker follows visibility changes.
        updateTickerEnabled()
    }

    override fun onInit() {
        if (this.root == null) {
            // Without a root, the groups list is never created.
            return
        }
        groups = ArrayList()

        val children = ArrayList<DisplayObject>()

        var i = 0
        while (i < container.children.size) {
            // Each child must be a Container or null, or this cast fails.
            val child = container.getChildAt(i) as Container?
            if (child != null && child.name != PineLandscape.TRUNK_MC) {
                children.add(child)
            }
            i += 1
        }

        var j = 0
        while (j < children.size) {
            val groupMc = children[j] as Container
            // All groups share the landscape's groupScale.
            val group = PineGroup(landscapeContext, groupMc, groupScale)
            groups.add(group)
            j += 1
        }
        refresh()
    }

    companion object {
        const val TRUNK_MC = "trunk_mc"
    }
}
