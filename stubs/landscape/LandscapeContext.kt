// Stand-in for the engine (the host program): the conditions the host supplies to the parts.
package landscape

import math.Matrices

open class LandscapeContext {
    var windSpeed = 0f
    private val calendar = Calendar()

    fun wind(): Float = windSpeed

    fun calendar(): Calendar = calendar

    // Fills mx with the light for a distance (and a layer such as "snow"); the stand-in has no light, so identity.
    open fun fillMatrix(mx: FloatArray, distance: Float, layer: String? = null) {
        Matrices.create().copyInto(mx)
    }
}

class Calendar {
    var seasonId = "summer"

    fun season(): String = seasonId
}
