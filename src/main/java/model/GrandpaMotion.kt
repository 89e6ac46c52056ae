package model

/**
 * Grandpa's condition: energy 0..1 spent by the scenes and won back by joy; fatigue is what is spent,
 * tired past half, sleepy in the early morning and late evening; stage 0..2 by fatigue; his headwear by season.
 */
class GrandpaMotion(private val hour: () -> Float, private val season: () -> String) {
    enum class Headwear { NAKED, HEADBAND, WINTER_HAT }

    var energy = 1f
        private set

    val fatigue: Float
        get() = 1f - energy

    val isTired: Boolean
        get() = fatigue > 0.5f

    val isSleepy: Boolean
        get() = hour().let { it < 8f || it >= 21f }

    val isActive: Boolean
        get() = !isTired && !isSleepy

    val stage: Int
        get() = (fatigue * 3f).toInt().coerceAtMost(2)

    /** Spends energy on a scene. */
    fun spend(amount: Float) {
        energy = (energy - amount).coerceIn(0f, 1f)
    }

    fun addJoy(amount: Float) {
        energy = (energy + amount).coerceIn(0f, 1f)
    }

    fun getHeadwear(): Headwear = when (season()) {
        "winter" -> Headwear.WINTER_HAT
        "summer" -> Headwear.HEADBAND
        else -> Headwear.NAKED
    }
}
