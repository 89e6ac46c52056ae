// Stand-in for the engine (the host program): a line drawn through screen points, one colour a point.
package rs.lib.mp.pixi

import landscape.Camera
import math.Color
import math.Vec2

class Polyline(val projector: Camera, val layer: Container) : DisplayObject() {
    var color = 0
    var alpha = 1f
    private var lineThickness = 1f
    private var linePoints: Array<Vec2> = emptyArray()
    private var lineColors: Array<Color> = emptyArray()
    val points: Array<Vec2>
        get() = linePoints

    fun setThickness(value: Float) {
        lineThickness = value
    }

    fun setPoints(value: Array<Vec2>) {
        linePoints = value
    }

    fun setColors(value: Array<Color>) {
        lineColors = value
    }

    fun clear() {
        linePoints = emptyArray()
        lineColors = emptyArray()
    }
}
