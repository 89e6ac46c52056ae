/*
 * A winter-only scene in which grandpa skis across the landscape along a restricted nav graph.
 * placeSkier picks a screen side, pushes the character 45 units past it, sets the facing and
 * queues a route to the opposite end node. Motion follows the animations: a frame-speed provider
 * returns speed only inside set stride windows, and updateSpeedByAnim sets velocity from the
 * current animation. playAnim queues batches of one animation, and the completion callback of the
 * last entry calls chooseNextAnim while the scene is active. The events "beware_road" and
 * "disappear" (from the tractor) switch between slower road walking and normal skiing.
 */
package app.grandpa

import skeleton.Actor
import util.DirectionUtils
import tasks.EndTask
import tasks.FinishTask
import tasks.MoveToNodeTask
import tasks.MoveStep
import geom.Vector2
import events.ScriptEvents
import rs.core.p

@Suppress("unused")
class GrandpaSkiScene : GrandpaBase("grandpa_ski"), ScriptEvents.Listener {
    /**
     * Set by "beware_road" and cleared only by a "disappear" event whose source character is named
     * "tractor". While set, ski/walk frame speed drops from 5 to 2.5 and getStartDelay uses its
     * road formula.
     */
    private var walkingOnRoad = false
    private var runMode: String? = null
    private var currentAnim = "ski/push2"
    private val skiAnims = arrayOf("ski/push2", "ski/walk2", "ski/walk")

    // Frame ranges of the animations are given at 30 fps.
    private fun getFrameSpeed(name: String, t: Float): Float {
        // trackTime is in seconds and is compared with frame/30. For example, push2 at 0.33 s
        // (frame 10) lies in 4/30..13/30 and returns 12, while frame 20 returns 0.
        val track = checkNotNull(skeleton.state.getCurrent(0))
        val trackTime = track.trackTime
        when (name) {
            "ski/push2" -> {
                if (trackTime in (4 / 30f)..(13 / 30f) || trackTime in (48 / 30f)..(60 / 30f)) {
                    return 12f
                }
                return 0f
            }
            "ski/walk2" -> {
                if (trackTime in (4 / 30f)..(14 / 30f) || trackTime in (33 / 30f)..(44 / 30f)) {
                    return 8f
                }
                return 0f
            }
            "ski/walk" -> {
                if (trackTime in (10 / 30f)..(21 / 30f)) {
                    return if (walkingOnRoad) 2.5f else 5f
                }
                if (trackTime in (32 / 30f)..(46 / 30f)) {
                    return if (walkingOnRoad) 2.5f else 5f
                }
                return 0f
            }
        }
        // Returned for any animation name not listed above.
        return Float.NaN
    }

    private fun placeSkier(x: Float) {
        val ofs = Vector2(x, 0f)
        // A side past half the viewport width counts as right. That side moves worldX +45, faces
        // direction 1 and routes to firstNode with offset -50. The left side does the mirror.
        val dirRight = x > landscapeView.viewport.virtualBounds.width * 0.5f
        // Each pass projects the world position onto nav, takes its y as worldZ, and sets screenX
        // from ofs converted into container coordinates.
        for (i in 0 until 5) {
            val wp = Vector2(character.worldX, character.worldZ)
            val projected = nav.project(wp)
            character.worldZ = projected.y
            character.screenX = this.container.globalToLocal(ofs).x
        }
        if (dirRight) {
            character.worldX += 45f
            setDirection(1)
            pushCommand(RouteSkiStep(nav.firstNode, Vector2(-50, 0)))
        }
        else {
            character.worldX -= 45f
            setDirection(2)
            pushCommand(RouteSkiStep(nav.lastNode, Vector2(50, 0)))
        }
        updateSpeedByAnim()
    }

    override fun isReady(): Boolean {
        return super.isReady() && season == "winter"
    }

    override fun onPreThink() {
        nav = landscapeContext.navGraph.createNav(landscapeContext.defaultNodes)
        // Positive worldX starts the skier from the right edge. Zero or negative starts from x =
        // 0.
        if (character.worldX > 0) {
            placeSkier(landscapeView.viewport.virtualBounds.width)
        }
        else {
            placeSkier(0f)
        }
        pushCommand(EndTask())
    }

    override fun onStart() {
        movement.mode = Actor.MoveMode.INERTIA
        movement.speedFactor = 0.5f
        // Limits the route to these node ids. onPreThink later rebuilds nav from the default
        // nodes.
        nav = landscapeContext.navGraph.createNav(setOf(24, 47, 23, 5, 0, 1, 48, 21, 22))
        movement.setEnabled(false)
        // The provider ignores t and reads the time of track 0 inside getFrameSpeed.
        spineActor.setFrameSpeedProvider { name: String, t: Float -> getFrameSpeed(name, t) }
        grandpa.setSportName(if (runMode == "run_through") null else "sport2")
        stopMovement()
        if (runMode == "run_through") {
            placeSkier(0f)
            pushCommand(FinishTask())
        }
        else
            when (random.nextInt(2)) {
                0 -> placeSkier(0f)
                1 -> placeSkier(landscapeView.viewport.virtualBounds.width)
            }
        sequencer.addListener("beware_road", this)
        sequencer.addListener("disappear", this)
    }

    override fun onResume() {
        super.onResume()
        chooseNextAnim()
        updateSpeedByAnim()
    }

    override fun onDispose() {
        sequencer.removeListener(this)
    }

    override fun onEvent(e: Any) {
        handleEvent(e as ScriptEvents.Event)
    }

    override fun getStartDelay(): Float {
        // With no current track the delay is 0.
        val track = skeleton.state.getCurrent(0) ?: return 0f
        val name = track.animationName
        val trackTime = track.trackTime
        if (name == "ski/walk") {
            val s = nav.project(worldPosition)
            if (walkingOnRoad) {
                // On the road, a y difference of 30 gives dif 10 and a delay of -1.
                val dif = (worldPosition.y - s.y) - 20f
                return dif * -0.1f
            }
            else {
                // Off the road, a difference of 5 gives offsetSec 0.5. That yields -1.5 in the
                // first stride window, 0.5 in the second and -0.5 elsewhere.
                val dif = worldPosition.y - s.y
                val offsetSec = dif * 0.1f
                if (trackTime in (10 / 30f)..(21 / 30f)) {
                    return -1f - offsetSec
                }
                if (trackTime in (32 / 30f)..(43 / 30f)) {
                    return 1f - offsetSec
                }
                return -offsetSec
            }
        }
        return super.getStartDelay()
    }

    fun handleEvent(event: ScriptEvents.Event) {
        if (isDebugEnabled) {
            p("===${character.name}.onEvent(${event.name})");
        }
        when (event.name) {
            "beware_road" -> {
                walkingOnRoad = true
                // Clears the listener of track 0, then queues four ski/walk entries. Completion of
                // the last entry leads back to chooseNextAnim.
                spineActor.tracks[0]?.removeListener()
                playAnim("ski/walk", 4)
            }

            "disappear" -> {
                // A null source throws IllegalStateException from checkNotNull.
                if (checkNotNull(event.source).character.name == "tractor") {
                    walkingOnRoad = false
                }
            }
        }
    }

    private fun updateSpeedByAnim() {
        val dir = DirectionUtils.toSign(getActorDirection())
        // scale is 0.4 times the direction sign, so facing sign 1 gives 4.8 for push2 and 2.0 for
        // walk. walkingOnRoad is not considered here.
        val scale = (0.8f * 0.5f) * dir
        // Only component 0 carries speed. Component 2 is zeroed on every call.
        movement.velocity.values[2] = 0f
        movement.velocity.values[0] = when (currentAnim) {
            "ski/push2" -> scale * 12f
            "ski/walk2" -> scale * 8f
            "ski/walk" -> scale * 5f
            else -> 0f
        }
    }

    private fun chooseNextAnim() {
        if (runMode == "run_through") {
            currentAnim = "ski/push2"
            // Here count is 0 or 1. Both still queue exactly one entry, because the loop below is
            // empty when count - 1 <= 0.
            playAnim("ski/push2", random.nextInt(2))
            return
        }
        // Picks one of the three animations uniformly and repeats it 2 to 4 times.
        currentAnim = skiAnims[random.nextInt(skiAnims.size)]
        playAnim(currentAnim, random.nextInt(2, 5))
    }

    private fun playAnim(anim: String, count: Int) {
        currentAnim = anim
        // Queues count - 1 plain entries plus one final entry carrying the completion callback.
        // For example, count = 3 gives three entries. Only the very first entry passes false as
        // the last argument.
        var j = count - 1
        for (i in 0 until j) {
            animationTracks.addAnimation(0, anim, false, i > 0)
        }
        animationTracks.addAnimation(0, anim, false, true)?.runOnComplete {
            onAnimComplete()
        }
    }

    private fun onAnimComplete() {
        // The completion callback stops chaining batches once the scene is no longer active.
        if (isActive) {
            chooseNextAnim()
        }
    }

    /**
     * onStart reads runMode to choose the start side and the sport name, so it must be set before
     * onStart.
     */
    fun setRunMode(mode: String?) {
        runMode = mode
    }

    class MoveSkiStep(i: Int, type: MoveStep.Type) : MoveStep(i, type) {
        override fun onArrived(i: Int): Boolean {
            // On arrival the character is made visible and the step position is synced to the
            // current worldX and worldZ. Returning true reports the arrival as handled.
            actor.character.setVisible(true)
            setPosition(Vector2(actor.character.worldX, actor.character.worldZ))
            return true
        }

        override fun getDescription(): String {
            return "moveSki(dst=${getDst()}, ${getOffset()})"
        }
    }

    class RouteSkiStep(dst: Int, ofs: Vector2) : MoveToNodeTask(dst, ofs, true) {
        private val description: String = "routeToNodeSki" + "(${dst}, ${ofs})"
        override fun getDescription(): String {
            return description
        }

        /**
         * Every step of this route is built as a MoveSkiStep, so each arrival goes through the
         * override above.
         */
        override fun createStep(i: Int, type: MoveStep.Type): MoveStep {
            return MoveSkiStep(i, type)
        }
    }
}
