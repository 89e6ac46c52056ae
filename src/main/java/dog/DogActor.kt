package dog

import character.Character
import landscape.LandscapeView
import script.spine.ScriptSpineActor

/** The dog: roams the road, sniffs and scratches; it digs up a bone when asked. */
class DogActor(view: LandscapeView) : Character(view, "dog") {
    override fun createMainScript(): ScriptSpineActor = DogScript { it.roam() }

    override fun idleAnimations(): List<String> = listOf("sniff", "scratch", "bark")

    /** Runs to a spot of the road, digs the bone up and gnaws it. */
    fun fetchBone() {
        interrupt()
        runScript(DogScript {
            it.startRunning()
            it.walkTo(zone.nodes().random())
            it.addPlayAnimation("bone/dig")
            it.enqueueCallback { ok -> if (ok) it.getVillageArena().sounds.play("dog_bark.ogg") }
            it.addPlayAnimation("bone/gnaw")
        })
    }
}
