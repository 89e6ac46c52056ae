// Stand-in for the engine (the host program): the app's settings that the landscape reads.
package common

import rs.core.event.Signal

object AppConfig {
    val swipeAnimationDelay = 1f
    var isDebug = false
    var isTestRun = false
    var isScreenshotRun = false
    val time = Time()
    val debug = Debug()
    val settings = Settings()
    // The time scale of animations: the game speed
    val timeScale: Float
        get() = time.getSpeed()

    // The game speed: 1 is real time
    class Time {
        var gameSpeed = 1f

        fun getSpeed(): Float = gameSpeed
    }

    class Debug {
        // Listeners get the new value when it changes
        val freezeActors = Flag()
    }

    class Settings {
        private val quietMode = Flag()

        fun quietMode(): Flag = quietMode
    }

    class Flag {
        var value = false
            set(v) {
                if (field == v) return
                field = v
                onChange.dispatch(v)
            }
        private val onChange = Signal<Boolean>()

        fun add(listener: (Boolean) -> Unit) = onChange.add(listener)

        fun remove(listener: (Boolean) -> Unit) = onChange.remove(listener)
    }

    // The app's options, as the app reads them (pauseOption: the characters' idle loops wait)
    val instance: AppConfig
        get() = this
    private val pause = Option(false)

    fun pauseOption(): Option<Boolean> = pause

    class Option<T>(var current: T) {
        fun getValue(): T = current
    }
}
