package cow

import character.Character
import landscape.LandscapeView
import script.spine.VillageLandscape
import walk.WalkGraph

/** The cow: grazes at the back of the yard and moos now and then. */
class CowActor(view: LandscapeView) : Character(view, "cow") {
    init {
        setZone(WalkGraph.Track.TREE)
    }

    override fun idleAnimations(): List<String> = listOf("graze", "chew", "moo")

    /** Starts the routine afresh from a moo: what the cow was doing is dropped. */
    fun startRoutine() {
        (landscape as VillageLandscape).getArena().sounds.play("cow_moo.ogg")
        start()
        interrupt()
    }
}
