package outing

import app.grandpa.GrandpaActor
import location.GrandpaLocation
import rs.core.log
import script.spine.ScriptSpineActor
import task.FinishTask
import task.MoveToTask

/**
 * A trip of grandpa's to a road node. prepare() picks the node; FollowCommand, run by a repeat wrapper, walks
 * him there with the outing running beside it as the wrapper's child, queues what he does on arrival and then
 * ends the wrapper, which ends the outing too (GrandpaActor.stopOuting cancels it sooner).
 */
abstract class Outing(id: String, protected val grandpa: GrandpaActor, protected val location: GrandpaLocation) :
    ScriptSpineActor(id) {
    private var node = -1

    fun prepare() {
        node = location.roadNodes().random()
    }

    fun destination(): Int = node

    protected open fun setOff(script: ScriptSpineActor) = script.startWalking()

    protected open fun onArrival(script: ScriptSpineActor) {
    }

    inner class FollowCommand : MoveToTask(location.position(node)) {
        override fun start() {
            log("${grandpa.name}: outing $scriptId to node $node")
            setOff(owner)
            super.start()
            owner.startChild(this@Outing.also { it.actor = owner.actor })
            onArrival(owner)
            owner.pushCommand(FinishTask())
        }

        override fun getDescription(): String = "follow($scriptId to $node)"
    }
}
