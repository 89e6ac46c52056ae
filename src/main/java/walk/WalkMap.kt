package walk

import landscape.LandscapeView
import nav.Nav
import rs.core.log
import script.spine.SceneLayout
import script.spine.VillageLandscape

/** The walk map of a scene layout: attached to a view, it gives the village's arena its nav. */
class WalkMap(private val layout: SceneLayout) {
    fun attach(view: LandscapeView) {
        val nav = Nav((0 until layout.nodeCount()).associateWith { Nav.Node(it, VillageLayout.position(it)) })
        (view.getLandscape() as VillageLandscape).getArena().setNav(nav)
        log("walk map: ${layout.nodeCount()} nodes")
    }
}
