/*
 * Schedules random dragonfly flights and keeps a reusable pool of Dragonfly actors. onInit arms a
 * countdown only outside quiet mode and in fly season, then hooks tick to the frame clock. Each
 * expiry re-arms the countdown and, in daytime, runs a DragonflyStop on a pooled actor. Actors in
 * use sit below poolIndex in the pool, and released ones sit after it.
 */
package app.dragonfly

import common.AppConfig
import season.SeasonProvider
import time.TimeUtils
import scene.Landscape
import kotlin.random.Random

class DragonflyLandscape : Landscape() {
    private val pool: MutableList<Dragonfly> = ArrayList()
    private var poolIndex = 0
    private var disposing = false
    private var remainingTime = 0L

    private fun getSeasonProvider(): SeasonProvider? {
        return host.context.model().seasonProviders().current()
    }

    private fun isDaytime(): Boolean {
        val time = landscapeContext.clock.localTime()
        // True only for hours 7 through 22, with no rain and a calm environment.
        return TimeUtils.hourOf(time) < 23 && TimeUtils.hourOf(time) > 6 && !landscapeContext.weather.isRaining() && landscapeContext.environment().isCalm()
    }

    private fun isFlySeason(): Boolean {
        val provider = getSeasonProvider() ?: return false
        val time = landscapeContext.calendar().date()
        val summerStartTime = provider.dateAt("summer", 6 / 18f)
        val season = host.context.calendar().season()
        // && binds tighter than ||, so this means spring, or summer before the provider's summer
        // date; a null summer date makes the summer case false.
        return season == "spring" || season == "summer" && summerStartTime != null && TimeUtils.compareTimes(
            time,
            summerStartTime,
            false
        ) < 0
    }

    // Next appearance within the coming five minutes
    private fun resetTimer() {
        // For example, nextFloat 0.4 gives 0.4 * 5 * 60000 = 120000.
        remainingTime = (Random.nextFloat() * 5 * 60000).toLong()
    }

    private fun tick(dt: Long) {
        // Zero means unarmed, so ticks do nothing until resetTimer runs.
        if (remainingTime == 0L) {
            return
        }
        remainingTime -= dt
        if (remainingTime <= 0) {
            remainingTime = 0
            // The timer is re-armed before the daytime check, so flights stay scheduled through
            // hours that are not daytime.
            resetTimer()

            if (isDaytime()) {
                obtainActor().runScript(DragonflyStop())
            }
        }
    }

    override fun onStop() {
        stage.renderer.frameClock.onTick.remove(::tick)
        disposing = true
        for (actor in pool) {
            actor.dispose()
        }
        pool.clear()
        disposing = false
    }

    // Moves the actor behind the ones in use so it can be handed out again
    fun releaseActor(actor: Dragonfly) {
        kotlin.check(pool.isNotEmpty())

        // While onStop is disposing the pool, releases return early so the list does not change
        // during its loop.
        if (disposing) return
        // For example, pool [A, B] with poolIndex 2: releasing A gives [B, A] and poolIndex 1, so
        // the next obtainActor returns A.
        pool.remove(actor)
        pool.add(actor)
        (actor.parent)?.removeChild(actor)

        poolIndex--
    }

    // A dragonfly from the pool, on the view (the arena's special event "1" flies it)
    val dragonfly: Dragonfly
        get() = obtainActor()

    fun obtainActor(): Dragonfly {
        val actor: Dragonfly
        if (poolIndex < pool.size) {
            actor = pool[poolIndex++]
        } else {
            actor = Dragonfly(this)
            actor.spineObject().skeleton.setSkin("black")
            pool.add(actor)
            poolIndex = pool.size
        }
        container.addChild(actor)
        return actor
    }

    override fun onInit() {
        name = "dragonflies"
        if (!AppConfig.settings.quietMode().value && isFlySeason()) {
            resetTimer()
        }

        stage.renderer.frameClock.onTick.add(::tick)
    }
}
