// Stand-in for the engine (the host program): the conditions the host supplies to the parts.
package landscape

import math.Matrices
import rs.core.event.DeltaEvent
import rs.core.event.Signal
import render.RenderService
import season.SeasonProvider
import world.LandscapeConfig
import world.WorldService

open class LandscapeContext {
    var windSpeed = 0f
    private val calendar = Calendar()
    val clock = Clock(calendar)
    val weather = Weather()
    val moment = Moment(clock)
    // Dispatched with a DeltaEvent holding a LandscapeContextDelta on each change
    val onChange = Signal<DeltaEvent?>()
    private val model = Model()
    private val renderService = RenderService(weather)
    private val landscapeConfig = LandscapeConfig()
    private val worldService = WorldService()

    val season: Season
        get() = Season(calendar.seasonId)
    val climate: LandscapeContext
        get() = this

    fun wind(): Float = windSpeed

    fun calendar(): Calendar = calendar

    fun model(): Model = model

    fun environment(): Environment = Environment(this)

    fun getRenderService(): RenderService = renderService

    fun getLandscapeConfig(): LandscapeConfig = landscapeConfig

    fun getWorldService(): WorldService = worldService

    // Fills mx with the light for a distance (and a layer such as "snow"); the stand-in has no light, so identity.
    open fun fillMatrix(mx: FloatArray, distance: Float, layer: String? = null) {
        Matrices.create().copyInto(mx)
    }
}

class Season(val id: String) {
    val name: String
        get() = id
}

// The date: the first day of the season, in a year with winter from December, then spring from March,
// summer from June and autumn from September
class Calendar {
    var seasonId = "summer"

    fun season(): String = seasonId

    fun date(): Long = SeasonProvider.seasonStart(seasonId)
}

// The local time: the calendar's date at hour
class Clock(private val calendar: Calendar) {
    var hour = 12f

    fun localTime(): Long = calendar.date() + (hour * HOUR_MS).toLong()

    companion object {
        const val HOUR_MS = 3600000L
    }
}

class Moment(private val clock: Clock) {
    val timeMillis: Long
        get() = clock.localTime()
}

class Weather {
    var current = Current(Precipitation(false))
    val onChange = Signal<Any?>()

    fun isRaining(): Boolean = current.precipitation.isRain()

    class Current(val precipitation: Precipitation)

    class Precipitation(private val rain: Boolean) {
        fun isRain(): Boolean = rain
    }
}

class Environment(private val context: LandscapeContext) {
    // Calm below a fresh breeze
    fun isCalm(): Boolean = kotlin.math.abs(context.windSpeed) < 8f
}

class Model {
    private val providers = SeasonProviders()

    fun seasonProviders(): SeasonProviders = providers
}

class SeasonProviders {
    private val provider = SeasonProvider()

    fun current(): SeasonProvider? = provider
}
