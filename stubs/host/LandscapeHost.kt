// Stand-in for the engine (the host program): holds the parts, supplies their conditions and drives the frame clock.
package host

import app.core.Dispatcher
import app.core.Platform
import env.AppRuntime
import landscape.Delta
import landscape.LandscapeContext
import landscape.Weather
import rs.core.event.DeltaEvent
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiRoot
import scene.Landscape
import java.util.Locale

class LandscapeHost(private val parts: List<Landscape>) {
    val id = "host"
    val context = LandscapeContext()
    val stage = Container()
    private var frame = 0L
    // The parts are attached at start, with the conditions set before it
    var isStarted = false
        private set

    init {
        stage.name = "stage"
    }

    fun start() {
        isStarted = true
        // The host's main thread runs the work posted to the app's dispatcher, once a frame.
        Platform.setDispatcher(Dispatcher())
        attachParts()
    }

    private fun attachParts() {
        for (part in parts) {
            part.attach(this, part.clipName?.let { Art.loadClip(it) })
            stage.addChild(part.container)
            part.setVisible(true)
        }
        // Rain that set in before the attach reaches the parts as a weather change
        if (context.weather.current.precipitation.isRain()) setRain(true)
    }

    // What the host does when the wallpaper is hidden and shown again
    fun reopen() {
        for (part in parts) {
            part.setVisible(false)
            part.stop()
            stage.removeChild(part.container)
        }
        attachParts()
    }

    fun setWind(speed: Float) {
        context.windSpeed = speed
        update(Delta(weather = true))
        if (isStarted) for (part in parts) part.view.skyModel.onChange.dispatch(null)
        context.onChange.dispatch(DeltaEvent(LandscapeContextDelta(false, false)))
    }

    fun setSeason(season: String) {
        context.calendar().seasonId = season
        update(Delta(all = true))
        context.onChange.dispatch(DeltaEvent(LandscapeContextDelta(true, true)))
    }

    fun setHour(hour: Float) {
        context.clock.hour = hour
        context.onChange.dispatch(DeltaEvent(LandscapeContextDelta(false, false)))
    }

    fun setRain(rain: Boolean) {
        context.weather.current = Weather.Current(Weather.Precipitation(rain))
        update(Delta(weather = true))
        context.weather.onChange.dispatch(null)
    }

    // A special event by id; true once a part has handled it
    fun specialEvent(id: String): Boolean = parts.any { it.specialEvent(id) }

    private fun update(delta: Delta) {
        if (isStarted) for (part in parts) {
            part.update(delta)
        }
    }

    // Advances the frame clock by simulated time, FPS frames a second, as fast as it can.
    fun run(seconds: Double) {
        val clock = PixiRoot.get().frameClock
        val end = frame + (seconds * FPS).toLong()
        while (frame < end) {
            val startMs = frame * 1000 / FPS
            frame++
            AppRuntime.timeMs = frame * 1000 / FPS
            PixiRoot.get().renderer.threadController.runPosted()
            clock.tick(AppRuntime.timeMs - startMs)
            AppRuntime.mainThread.runDue()
            Platform.dispatcher.flush()
        }
    }

    fun stop() {
        for (part in parts) {
            part.stop()
            part.dispose()
        }
    }

    // Prints the display tree as the renderer would draw it
    fun printTree(dob: DisplayObject = stage, depth: Int = 0) {
        // + 0.0 prints -0.0 as 0.0
        val degrees = Math.toDegrees(dob.rotation.toDouble()) + 0.0
        val state = if (dob.visible) "visible" else "hidden"
        // An actor stands at its world x, z; another clip at its x, y
        val (x, y) = if (dob is Actor2d) dob.worldX to dob.worldZ else dob.x to dob.y
        println(String.format(Locale.ROOT, "%s%s  at (%.0f, %.0f)  rotation %.3f°  %s", "  ".repeat(depth), dob.name, x, y, degrees, state))
        if (dob is Container) {
            for (child in dob.children) {
                printTree(child, depth + 1)
            }
        }
    }

    companion object {
        const val FPS = 60L
    }
}
