package character

import animal.Pose
import math.Vec2
import script.spine.ScriptSpineActor
import task.CallbackTask
import task.DelayTask
import task.MoveToTask
import task.RunScriptTask
import walk.VillageLayout

/**
 * A character's own script. Roaming, it asks the character for another round whenever its queue runs dry
 * and the character is free; otherwise it does what was queued (a scene part, a sub-script, an idle) and ends.
 */
open class CharacterRoutine(id: String) : ScriptSpineActor(id) {
    private var roaming = false

    val performer: Character
        get() = spineActor as Character

    fun roam() {
        roaming = true
        autoFinish = false
    }

    /** Each script starts at a walk: a run that an earlier one asked for is over. */
    override fun doStart() {
        startWalking()
        super.doStart()
    }

    override fun onPreThink() {
        if (roaming && performer.isFree()) performer.think(this)
    }

    /** Drops what is queued, such as a walk, when the character is taken for a scene. */
    fun pause() {
        if (commandQueue.getCurrent() !is RunScriptTask) commandQueue.cancel()
    }

    /** Goes to the node in the actor's gait (walk unless a run was asked for). */
    fun walkTo(node: Int) {
        pushCommand(MoveToTask(VillageLayout.position(node)))
    }

    fun walkTo(x: Float, z: Float) {
        pushCommand(MoveToTask(Vec2(x, z)))
    }

    /** Stays in the pose, its loop playing, for ms. */
    fun hold(pose: Pose, ms: Long) {
        pushCommand(CallbackTask { if (it) performer.setPose(pose) })
        pushCommand(DelayTask(ms))
    }

    /** Stays where it is in its pose for a while, then ends. */
    fun idle() {
        hold(performer.pose, (8000L..16000L).random())
    }

    fun setPose(pose: Pose) {
        hold(pose, (8000L..16000L).random())
    }

    fun addFinishListener(listener: () -> Unit) {
        addFinishCallback { listener() }
    }

    /** Runs a scene part as this script's work. */
    fun setPart(part: ScriptSpineActor) {
        pushCommand(RunScriptTask(part))
    }

    fun runSubScript(script: ScriptSpineActor, callback: (() -> Unit)? = null) {
        add(script) { callback?.invoke() }
    }
}
