// Stand-in for the engine (the host program): the light of the landscape, the sun by the hour of the clock.
package landscape

import color.ColorTransform
import kotlin.math.PI
import kotlin.math.sin

class LightModel(private val context: LandscapeContext) {
    val sun = Sun()

    inner class Sun {
        // 0 from 18:00 to 6:00, 1 at noon
        fun intensity(): Float = sin((context.clock.hour - 6f) / 12f * PI.toFloat()).coerceAtLeast(0f)
    }

    // Lights ct for a thing distance metres away, in layer "light" (lit by the sun) or "ground" (in its shade)
    fun applyLight(ct: ColorTransform, distance: Float, layer: String) {
        val sunPart = if (layer == "ground") GROUND_SUN else 1f
        val level = NIGHT + (1f - NIGHT) * sun.intensity() * sunPart
        val haze = (distance / HAZE_METERS).coerceIn(0f, MAX_HAZE) * level
        for (i in 0..2) {
            ct[i + 4] *= level * (1f - haze)
            ct[i] = ct[i] * level + haze
        }
    }

    companion object {
        const val NIGHT = 0.3f
        const val GROUND_SUN = 0.8f
        const val HAZE_METERS = 2000f
        const val MAX_HAZE = 0.4f
    }
}
