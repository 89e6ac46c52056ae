package horse

import character.Character
import character.CharacterRoutine
import landscape.LandscapeView
import script.spine.ScriptSpineActor
import task.GaitTask
import walk.WalkGraph

/** The horse: grazes behind the tree; it pulls the cart along the road and gives rides. */
class HorseActor(view: LandscapeView) : Character(view, "horse") {
    init {
        setZone(WalkGraph.Track.TREE)
    }

    override fun idleAnimations(): List<String> = listOf("graze", "tail", "neigh")

    /** Harnessed, it pulls the cart from one end of the road to the other. */
    fun createCartScript(): ScriptSpineActor = across("cart", "cart/harness", "cart/unharness", "walk")

    /** A ride of the given kind (its animations are "ride/<kind>/..."), across the road at a canter. */
    fun createRideScript(kind: Int): ScriptSpineActor = across("ride_$kind", "ride/$kind/mount", "ride/$kind/dismount", "run")

    private fun across(id: String, begin: String, end: String, gait: String): ScriptSpineActor {
        val script = CharacterRoutine("horse/$id")
        val road = WalkGraph.Track.ROAD.nodes()
        script.walkTo(road.first())
        script.addPlayAnimation(begin)
        script.enqueueCallback { ok -> if (ok) script.getVillageArena().sounds.play("horse_neigh.ogg") }
        script.pushCommand(GaitTask(gait))
        script.walkTo(road.last())
        script.addPlayAnimation(end)
        return script
    }
}
