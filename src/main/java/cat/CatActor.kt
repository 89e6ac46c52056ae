package cat

import character.Character
import landscape.LandscapeView
import script.spine.ScriptSpineActor
import walk.WalkGraph

/** A cat: strolls under the apple tree, washes and stretches. */
class CatActor(view: LandscapeView) : Character(view, "cat") {
    init {
        setZone(WalkGraph.Track.TREE)
    }

    override fun createMainScript(): ScriptSpineActor = CatScript { it.roam() }

    override fun idleAnimations(): List<String> = listOf("wash", "stretch", "sit/idle")
}
