package grandma

import animal.Pose
import app.grandpa.GrandmaKnitScene
import character.Character
import character.CharacterRoutine
import landscape.LandscapeView
import people.SpawnScript
import script.spine.ScriptSpineActor
import script.spine.VillageLandscape
import task.CallbackTask
import task.CueTask
import walk.WalkGraph

/** Grandma: potters about the bench side of the yard; she milks the cow, plays with the clew and poses. */
class GrandmaActor(view: LandscapeView) : Character(view, "grandma") {
    init {
        setZone(WalkGraph.Track.BENCH)
    }

    override fun idleAnimations(): List<String> = listOf("look_around", "fix_scarf")

    /** Now and then she walks off past the view's edge and stays away a while, then comes back; a scene brings her in. */
    override fun think(routine: CharacterRoutine) {
        if ((0..7).random() > 0) return super.think(routine)
        routine.walkTo(getViewportWorldXRange().end + 150f, zone.z())
        routine.enqueueCallback { if (it) visible = false }
        routine.addFinishCallback { visible = true }
        routine.pushCommand(task.DelayTask((60000L..120000L).random()))
        routine.enqueueCallback { if (it) visible = true }
    }

    private fun scene(id: String, flags: UInt, plan: (CharacterRoutine) -> Unit): ScriptSpineActor {
        val script = CharacterRoutine("grandma/$id")
        script.flags = flags
        plan(script)
        return script
    }

    /** Goes to the cow with the pail, milks it and carries the milk back. */
    fun startMilking() {
        val cow = (landscapeView.getLandscape() as VillageLandscape).getArena().cow
        // The cow stands still for it, and goes back to its routine when she is done
        cow.reserve("milk")
        cow.setPose(Pose.STAND)
        startScript(scene("milk", 0u) {
            it.walkTo(cow.worldX - 80f, cow.worldZ)
            it.addPlayAnimation("milking/sit_down")
            it.addPlayAnimation("milking/milk")
            it.addPlayAnimation("milking/get_up")
            it.addFinishCallback { cow.release() }
            it.walkTo(zone.nodes().first())
        })
    }

    /** Goes to her spot and holds the pose until grandpa has painted her; onPosed is called once she holds it. */
    fun pose(flags: UInt, onPosed: () -> Unit) {
        val grandpa = (landscapeView.getLandscape() as VillageLandscape).getArena().grandpa
        startScript(scene("pose", flags) {
            it.walkTo(zone.nodes()[4])
            it.addPlayAnimation("pose/mona_start")
            it.enqueueCallback { ok -> if (ok) onPosed() }
            it.pushCommand(CallbackTask { ok -> if (ok) setPose(Pose.SIT) })
            it.pushCommand(CueTask(grandpa, "artist/paint_grandma", "artist_1"))
        })
    }

    /** Sits on the bench and rolls the clew for the cat. */
    fun playClew(flags: UInt) {
        startScript(scene("clew", flags) {
            it.walkTo(zone.nodes()[4])
            it.addPlayAnimation("clew/throw")
            it.addPlayAnimation("clew/pull")
            it.addPlayAnimation("clew/wind_up")
        })
    }

    /** One of her own scenes, picked at random. */
    fun startRandomScript() {
        when ((0..3).random()) {
            0 -> startMilking()
            1 -> playClew(0u)
            2 -> startScript(SpawnScript(GrandmaKnitScene.GrandmaKnitCompanion()))
            else -> runTest()
        }
    }
}
