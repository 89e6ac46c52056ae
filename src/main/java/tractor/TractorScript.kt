package tractor

import character.CharacterRoutine
import env.Direction
import events.SequencerEvents.SequencerEvent

/** The tractor's script: what its plan makes it do at the start (drive by, or wait off the view and drive by). */
class TractorScript(private val plan: (TractorScript) -> Unit = {}) : CharacterRoutine("tractor") {
    override fun onStart() {
        plan(this)
    }

    /** Drives along the road from beyond one side of the view to beyond the other. */
    fun drive() {
        val direction = if (kotlin.random.Random.nextBoolean()) 1 else 2
        val from = performer.getOffViewportWorldX(Direction.opposite(direction))
        val to = performer.getOffViewportWorldX(direction)
        performer.worldX = from
        performer.setDirection(direction)
        enqueueCallback { ok -> if (ok) getVillageArena().sounds.play("tractor.ogg") }
        addPlayAnimation("start")
        enqueueCallback { if (it) getVillageArena().eventHub.post(SequencerEvent("beware_road", this)) }
        walkTo(to, performer.zone.z())
        enqueueCallback { if (it) getVillageArena().eventHub.post(SequencerEvent("disappear", this)) }
        addPlayAnimation("stop")
    }
}
