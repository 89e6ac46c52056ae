package script.spine

import animal.Pose
import character.Character
import task.DelayTask

/**
 * Keeps the dog by grandpa, in a pose, while grandpa is taken by the scene; it ends when he is free
 * of it (a guard also frees the dog then).
 */
open class DogWaitScript(flags: UInt, private val arena: VillageArena, private val sceneName: String) : ScriptSpineActor("dog_wait") {
    init {
        this.flags = flags
    }

    protected open val pose: Pose = Pose.STAND

    override fun onStart() {
        (spineActor as Character).setPose(pose)
    }

    override fun onPreThink() {
        if (!arena.grandpa.isAvailableFor("") && arena.grandpa.isAvailableFor(sceneName)) pushCommand(DelayTask(250L))
    }
}

/** Sits and watches grandpa while he is taken by the scene, then stands and lets the dog go. */
class DogGuardScript(flags: UInt, arena: VillageArena, sceneName: String) : DogWaitScript(flags, arena, sceneName) {
    override val pose: Pose = Pose.SIT

    override fun onStop() {
        (spineActor as Character).setPose(Pose.STAND)
        (spineActor as Character).release()
    }
}
