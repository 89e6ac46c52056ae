// Stand-in for the engine (the host program): placeholder art; the stand-in draws nothing, so a clip is
// a small tree holding the child names the code looks up.
package host

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

object Art {
    fun loadClip(name: String): DisplayObject? = when (name) {
        "pine_mc" -> clip(
            "pine_mc", 0f, 0f,
            clip(
                "pine1_mc", 120f, 300f,
                clip("block_mc", 0f, 0f, shape("body_mc"), shape("snow_mc")),
                clip("branch1_mc", -20f, -60f, shape("body_mc"), shape("snow_mc")),
                clip("branch2_mc", 20f, -90f, shape("body_mc")),
                shape("p_mc"),
            ),
            clip(
                "pine2_mc", 260f, 320f,
                clip("branch1_mc", -15f, -40f, shape("body_mc"), shape("snow_mc")),
                clip("branch2_mc", 15f, -70f, shape("body_mc"), shape("snow_mc")),
            ),
            clip("trunk_mc", 400f, 330f, shape("body_mc")),
        )
        else -> null
    }

    private fun clip(name: String, x: Float, y: Float, vararg children: DisplayObject): Container {
        val clip = Container()
        clip.name = name
        clip.x = x
        clip.y = y
        for (child in children) {
            clip.addChild(child)
        }
        return clip
    }

    private fun shape(name: String): DisplayObject {
        val shape = DisplayObject()
        shape.name = name
        return shape
    }
}
