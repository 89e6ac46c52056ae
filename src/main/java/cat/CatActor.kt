package cat

import animal.Pose
import board.Blackboard
import character.Character
import character.CharacterRoutine
import landscape.LandscapeView
import script.spine.ScriptSpineActor
import walk.WalkGraph

/** A cat: strolls under the apple tree, washes and stretches. */
class CatActor(view: LandscapeView) : Character(view, "cat") {
    init {
        setZone(WalkGraph.Track.TREE)
    }

    override fun createMainScript(): ScriptSpineActor = CatScript { it.roam() }

    /** While grandpa dozes over the ice hole, the cat goes to him and asks to interact; else it roams. */
    override fun think(routine: CharacterRoutine) {
        val hub = routine.getVillageArena().eventHub
        if (!hub.has("fishing_sleep")) return super.think(routine)
        val grandpa = routine.getVillageArena().grandpa
        routine.walkTo(grandpa.worldX, grandpa.worldZ)
        routine.enqueueCallback { if (it && hub.has("fishing_sleep")) hub.post(Blackboard.Message("interaction_request", routine)) }
        routine.hold(Pose.SIT, 10000L)
    }

    override fun idleAnimations(): List<String> = listOf("wash", "stretch", "sit/idle")
}
