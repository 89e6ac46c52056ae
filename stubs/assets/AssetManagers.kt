// Stand-in for the engine (the host program): the asset managers that load and play a location's art.
package assets

import rs.core.log

object AssetManagers {
    fun create(context: Any): AssetManager = AssetManager()

    class AssetManager {
        private var playing = false
        var isDisposed = false
            private set

        fun setPlay(value: Boolean) {
            playing = value
        }

        fun dispose() {
            isDisposed = true
            log("[assets] disposed")
        }
    }
}
