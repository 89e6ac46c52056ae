/*
 * Wraps one pine display object for swaying. Rotation goes to the whole object, while world
 * matrices are read from its body_mc child (or the object itself if there is none) and from an
 * optional snow_mc child.
 */
package app.pine

import app.util.StringUtils
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiMatrix

class Branch(dob: DisplayObject) {
    private val target: DisplayObject
    private val body: DisplayObject
    /**
     * Sway phase in radians, which PineGroup advances.
     */
    var angle = 0f
    private var snowMc: DisplayObject? = null

    init {
        var body: DisplayObject? = null

        if (dob is Container) {
            body = dob.children.firstOrNull { it.nameHash == StringUtils.hashString("body_mc") }
            snowMc = dob.children.firstOrNull { it.nameHash == StringUtils.hashString("snow_mc") }
        }

        target = dob
        this.body = body ?: dob
    }

    fun rotate(a: Float) {
        target.rotation = a
    }

    fun transform(visualMx: FloatArray, snowMx: FloatArray) {
        PixiMatrix.fillWorldMatrix(body, visualMx)
        val snowMc = snowMc
        if (snowMc != null) {
            PixiMatrix.fillWorldMatrix(snowMc, snowMx)
        }
    }
}
