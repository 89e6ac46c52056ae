/*
 * Shaman grandpa: appears or respawns partway along one of two nav segments, dances with a drum
 * prop, then walks to point 2 and exits. onStart queues the approach and the dance, and onPreThink
 * appends the finish-and-leave sequence. A subscription to "rain" lets onRainEvent cut a dance
 * short with a joy jump followed by the same departure. The drum actor is created in onInit and
 * attached as a prop in onStart; dispose unsubscribes and detaches it.
 */
package app.grandpa

import events.EventHub
import geom.Vector2
import spine.Actor
import task.AnimationTask
import task.ArriveTask
import task.ExitTask
import task.MoveTask
import task.WalkTask

class GrandpaShaman : GrandpaBase(NAME), EventHub.Listener<EventHub.Event> {
    companion object {
        private const val NAME = "grandpa_shaman"
    }

    override fun isAvailable(): Boolean {
        // Unavailable while rain is active or in the winter context.
        return !renderService.weather.rain.isActive && contextName != "winter"
    }

    /**
     * onRainEvent and getWalkAnimation react only when the relevant animation is in this list.
     */
    private val shamanAnims = arrayOf("schaman/start", "schaman/finish", "schaman/idle", "schaman/dance", "joy/joy_jump")

    override fun onPreThink() {
        pushCommand(AnimationTask("schaman/finish"))
        pushCommand(WalkTask(2))
        pushCommand(ArriveTask())
        pushCommand(createLeaveTask())
        pushCommand(ExitTask())
    }

    override fun onInit() {
        super.onInit()
        val buben = Actor(landscapeView).apply {
            setVisible(false)
            name = "buben"
            setAssetDir("grandpa")
            setAtlasName("grandpa")
            setSkeletonFiles(arrayOf("buben.skel"))
            setDefaultAnimation("animation")
            setScale(1f)
        }
        buben.onLoaded {
            // The actor is added only if the landscape was not disposed while its assets loaded.
            if (!landscapeContext.disposed) {
                landscapeContext.container.addChild(buben)
            }
        }
    }

    fun onRainEvent(event: EventHub.Event) {
        // Only a dance in progress on track 0 is interrupted; rain during walking leaves the queue
        // untouched. Joy rises by 0.5 along with the queued joy jump.
        if (event.name == "rain" && spineActor.trackAnimationNames[0] in shamanAnims) {
            commandQueue.clear()
            pushCommand(AnimationTask("schaman/finish"))
            pushCommand(AnimationTask("joy/joy_jump"))
            pushCommand(WalkTask(2))
            pushCommand(ArriveTask())
            pushCommand(createLeaveTask())
            pushCommand(ExitTask())
            grandpaMotion.addJoy(0.5f)
        }
    }

    override fun dispose() {
        sequencer.unsubscribe(this)
        props.detach("buben")
    }

    override fun onEvent(e: EventHub.Event) {
        onRainEvent(e)
    }

    override fun onStart() {
        // Picks either start point 2 heading toward 0, or start point 3 heading toward 1, with
        // equal odds.
        val point = mapOf(2 to 0, 3 to 1).entries.random()

        // rndX lies between 0.4 and 0.6, so the dance spot is that fraction of the way along the
        // chosen segment; for points 100 units apart and rndX 0.5, the offset is 50.
        val rndX = 0.4f + 0.2f * random.nextFloat()
        val startPos = nav.getPoint(point.key).position
        val walkVec = nav.getPoint(point.value).position.minus(startPos).times(rndX)

        val continued = hasFlag(1)
        if (continued) spawnAt(point.value, walkVec.x)
        else {
            appear()
            if (grandpaMotion.isSleepy && !props.isHolding) pushCommand(StretchAction())
            // When the target is point 1, grandpa first moves to point 3 before taking the offset
            // from point 1.
            if (point.value == 1) pushCommand(MoveTask(3, MoveTask.Mode.MOVE))
            val moveTask = MoveTask(point.value, MoveTask.Mode.MOVE_OFFSET)
            moveTask.setOffset(walkVec.x)
            pushCommand(moveTask)
        }
        pushCommand(AnimationTask("schaman/start"))
        pushCommand(AnimationTask("schaman/idle"))
        pushCommand(AnimationTask("schaman/dance"))
        if (random.nextBoolean()) pushCommand(AnimationTask("schaman/idle"))
        // Props are locked before the drum is attached with a (0, -25) offset.
        props.setLocked(true)
        props.attach(1, 0, "buben", null, 0f, 1f, Vector2(0f, -25f))


        super.onStart()
        // Subscribes after super.onStart, so rain events reach onEvent from here until dispose.
        sequencer.subscribe("rain", this)
    }

    override fun getWalkAnimation(walkAnim: String, z: Boolean): String? {
        // During shaman animations, turning uses "rotation/0" and otherwise no walk animation is
        // chosen.
        if (walkAnim in shamanAnims) return if (z) "rotation/0" else null
        return super.getWalkAnimation(walkAnim, z)
    }
}
