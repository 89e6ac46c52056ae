package chicken

import landscape.LandscapeView
import rs.core.log
import script.spine.VillageLandscape
import skeleton.Actor
import walk.VillageLayout

/** The chickens by the coop: they peck about outside the winter, which they spend in the coop, and eat what they are fed. */
class ChickenFlock(private val view: LandscapeView) {
    private val flock = Actor(view)
    private var playing = false

    init {
        flock.name = "chickens"
        flock.setAtlasName("chickens")
        flock.setSkeletonFiles(arrayOf("chickens.skel"))
        val pos = VillageLayout.position(25)
        flock.worldX = pos.v[0]
        flock.worldZ = pos.v[1]
        (view.getLandscape() as VillageLandscape).getArena().container.addChild(flock)
        update()
    }

    private fun isOut(): Boolean = view.model.season.id != "winter"

    /** Shows the flock for the season. */
    fun update() {
        flock.visible = isOut()
        if (playing) play()
    }

    fun play() {
        playing = true
        if (isOut()) flock.setAnimation(0, "peck", true)
    }

    fun feed(grains: Int) {
        if (!isOut()) return
        flock.setAnimation(0, "eat", false)
        flock.spineObject().state.addAnimation(0, "peck", true, 0f)
        log("chickens fed: $grains grains")
    }

    fun dispose() {
        playing = false
        if (!flock.isDisposed) flock.dispose()
    }
}
