// Stand-in for the engine (the host program): the renderer as a service; the stand-in always renders. It
// shows the weather of its context (rain on or off).
package render

import landscape.Weather

class RenderService(private val weatherModel: Weather? = null) {
    val weather = RenderedWeather()

    fun isEnabled(): Boolean = true

    inner class RenderedWeather {
        val rain = Rain()
    }

    inner class Rain {
        val isActive: Boolean
            get() = weatherModel?.isRaining() == true
    }
}
