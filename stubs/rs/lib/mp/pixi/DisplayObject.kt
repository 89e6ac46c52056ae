// Stand-in for the engine (the host program): a node of the display tree; nothing is drawn.
package rs.lib.mp.pixi

import app.util.StringUtils

open class DisplayObject {
    var name: String? = null
        set(value) {
            field = value
            nameHash = if (value == null) 0u else StringUtils.hashString(value)
        }
    var nameHash = 0u
        private set
    var x = 0f
    var y = 0f
    // In radians
    var rotation = 0f
    var visible = true
    var isVisible: Boolean
        get() = visible
        @JvmName("applyIsVisible") set(value) {
            visible = value
        }
    // False draws the object even when it lies outside the view
    var useCulling = true
    var parent: Container? = null
        internal set

    @JvmName("applyVisible")
    fun setVisible(value: Boolean) {
        visible = value
    }

    @JvmName("applyUseCulling")
    fun setUseCulling(value: Boolean) {
        useCulling = value
    }

    // Takes the object off the display tree and frees what it holds
    open fun dispose() {
        parent?.removeChild(this)
    }
}
