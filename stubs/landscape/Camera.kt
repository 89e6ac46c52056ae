// Stand-in for the engine (the host program): the landscape's camera, a pinhole at height HEIGHT above the
// ground looking along +z; world y grows downwards as on screen, so the ground is y = 0.
package landscape

import math.Vec2
import math.Vec3
import rs.lib.mp.spine.SpineObject

class Camera {
    // The skeleton the camera keeps in view, if any
    var spineTarget: SpineObject? = null
        private set

    @JvmName("applySpineTarget")
    fun setSpineTarget(target: SpineObject?) {
        spineTarget = target
    }

    fun toScreenX(x: Float, z: Float): Float = CENTER_X + x * FOCAL / z

    fun toScreenY(y: Float, z: Float): Float = HORIZON_Y + (y + HEIGHT) * FOCAL / z

    fun getX(actor: rs.lib.mp.gl.actor.Actor2d): Float = toScreenX(actor.worldX, actor.worldZ)

    fun project(p: Vec3): Vec2 = Vec2(toScreenX(p.v[0], p.v[2]), toScreenY(p.v[1], p.v[2]))

    // The depth of the ground seen at screen y
    fun getDepth(screenY: Float): Float = HEIGHT * FOCAL / (screenY - HORIZON_Y)

    fun unprojectX(screenX: Float, z: Float): Float = (screenX - CENTER_X) * z / FOCAL

    fun unprojectY(screenY: Float, z: Float): Float = (screenY - HORIZON_Y) * z / FOCAL - HEIGHT

    companion object {
        const val CENTER_X = 400f
        const val HORIZON_Y = 300f
        const val HEIGHT = 150f
        const val FOCAL = 1000f
    }
}
