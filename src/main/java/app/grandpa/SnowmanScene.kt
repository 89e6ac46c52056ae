/*
 * Runs a winter-only scene in which a snowman is built in place through three spine animations, or
 * skipped when one already stands. setupScene first looks in the container for an actor whose name
 * hash matches "snowman_spn". It then positions the scene at cell 8 and queues tasks with addTask:
 * wait for the spine object to load, play part_1 to part_3, then arrange, release and exit.
 * AnimationAction and WaitAttachmentsTask both reach the snowman through the shared snowman field.
 * The shared finished flag stops disposeSnowman from removing a snowman that is already built.
 */
package app.grandpa

import app.actor.Actor
import app.core.Direction
import app.geom.Vec2
import app.timing.Timing
import app.util.StringUtils
import kotlin.random.Random
import rs.lib.mp.spine.SpineObject
import script.task.ArrangeTask
import script.task.LayerSetupTask
import task.MoveTask as MoveAction
import script.task.ReleaseTask
import script.task.Task

/**
 * "Grandpa's Snowman" — winter-only scene in which a snowman is built in
 * 3 progressive stages via spine animations (part_1 → part_2 → part_3).
 */
class SnowmanScene : GrandpaBase("grandpa_snowman") {

    /**
     * The scene is offered only when the base check passes and the season string is exactly
     * "winter".
     */
    override fun isAvailable(): Boolean = super.isAvailable() && season == "winter"

    override fun addInitialLayers() {
        addTask(LayerSetupTask())
    }

    /**
     * Created by createSnowman and found again by setupScene through its name hash. While it is
     * null, findSpineObject returns null.
     */
    private var snowman: Actor? = null
    /**
     * Set once the snowman is complete, either when part_3 ends or when setupScene finds an
     * existing one. While it is true, disposeSnowman leaves the actor alone.
     */
    private var finished: Boolean = false

    override fun createSnowman() {
        super.createSnowman()
        // The null check stops repeated createSnowman calls from making a second actor. The lambda
        // starts the endless blink loop on the actor's spine object.
        if (snowman == null) {
            snowman = createActor("snowman", "idle", 1f) { actor -> blinkSnowman(actor) }
            // This name is what setupScene later matches through StringUtils.hashString.
            snowman?.name = "snowman_spn"
        }
    }

    override fun disposeSnowman() {
        super.disposeSnowman()
        if (!finished) {
            snowman?.dispose()
        }
    }

    override fun setupScene() {
        // Check if snowman already exists in container
        snowman = container.children.firstOrNull {
            it.nameHash == StringUtils.hashString("snowman_spn")
        } as? Actor

        if (snowman != null) {
            // If state 2 is not active, the existing snowman counts as finished and the scene ends
            // at once. Otherwise it is disposed and cleared, so WaitAttachmentsTask keeps waiting
            // until a new actor exists and has loaded.
            if (!isStateActive(2)) {
                finished = true
                finishScene()
                return
            } else {
                snowman?.dispose()
                snowman = null
            }
        }

        // The same (100, -81) offset from cell 8 is used as a direct placement when state 1 is
        // active and as the move target otherwise.
        val endContainerPosition = Vec2(100f, -81f)

        if (isStateActive(1)) {
            placeAtCellOffset(8, endContainerPosition)
            setTrack(2)
        } else {
            showLine()
            // The stretch runs only when settings are enabled and sceneState is not done.
            if (settings.isEnabled() && !sceneState.isDone()) {
                addTask(StretchAction())
            }
            val move = MoveAction(8, MoveAction.Mode.MOVE_OFFSET)
            move.setOffset(endContainerPosition)
            addTask(move)
            addTask(CropAction(2))
        }

        // Wait for attachments then play parts
        addTask(WaitAttachmentsTask())
        addTask(AnimationAction("part_1"))
        addTask(AnimationAction("part_2"))
        addTask(AnimationAction("part_3"))
        addTask(ArrangeTask(2))
        addTask(ReleaseTask())
        addTask(createExitTask())
        addTask(LayerSetupTask())

        // Culling is also turned off on the snowman's spine object in AnimationAction.start.
        rootContainer.useCulling = false
    }

    private fun findSpineObject(): SpineObject? =
        snowman?.spineObject

    private fun blinkSnowman(actor: Actor) {
        IdleAnimator.playBlink(actor.spineObject)
    }

    private fun updateBuildTimestamp() {
        save.timestamps.setGmtTimestamp("snowman_build_timestamp")
    }

    // ── Actions ──────────────────────────────────────────────────────────

    /** Waits until the snowman's spine object is loaded. */
    inner class WaitAttachmentsTask : Task() {
        override fun getActionId(): String = "waitAttachments"

        override fun update(dt: Float) {
            // Polled on every update, so the task ends only once the snowman exists and its spine
            // object reports isLoaded.
            val spine = findSpineObject()
            if (spine != null && spine.isLoaded()) {
                finish()
            }
        }
    }

    /** Plays a named spine animation on track 0. After the final part, starts the bucket/head-turn loop. */
    inner class AnimationAction(private val animationName: String) : Task() {
        override fun getActionId(): String = "action($animationName)"

        override fun start() {
            val t = camera.transform
            t.values[0] = 0f
            t.values[1] = 0f
            t.values[2] = 0f
            // The stage plays "snowman/<name>" on its track 0 while the snowman's own spine object
            // plays the bare name on its track 0, neither of them looping.
            stage.playAnimation(0, "snowman/$animationName", false)

            snowman?.visible = true
            findSpineObject()?.useCulling = false

            val cell = layout.getCell(8)
            val position = cell.position
            snowman?.scale = viewState.scale
            // The snowman sits 90 to the right of cell 8 and 80 below it. For example, a cell at
            // (200, 300) puts it at worldX 290 and worldZ 220.
            snowman?.worldX = position.xy[0] + 90f
            snowman?.worldZ = position.xy[1] - 80f
            // Scale and direction are copied from viewState, so each part matches the current
            // view.
            snowman?.direction = Direction.fromDegrees(viewState.direction)

            findSpineObject()?.setAnimation(0, animationName, false)
        }

        override fun update(dt: Float) {
            runPart(0, dt) {
                // Only the last part starts the idle loop and records completion. part_1 and
                // part_2 do nothing extra here.
                if (animationName == "part_3") {
                    // Throws IllegalStateException if the snowman's spine object is gone by the
                    // time part_3 ends.
                    val spineObject = checkNotNull(findSpineObject())
                    IdleAnimator.playHeadTurn(spineObject)

                    setTrack(2)

                    // From here on disposeSnowman keeps the actor, the camera follows its spine
                    // object, and the build time is saved under "snowman_build_timestamp".
                    finished = true
                    sceneCamera.setSpineTarget(findSpineObject())
                    updateBuildTimestamp()
                }
            }
        }
    }

    /** Idle animations for the completed snowman: random eye blinks and bucket or head turns. */
    companion object IdleAnimator {

        /** Plays a single blink after a random 1.5–8 delay, then re-calls itself on complete. */
        fun playBlink(snowman: SpineObject) {
            val delay = Timing.random(1.5f, 8.0f)
            // Blinks are queued on track 1, apart from the track 0 parts and the track 2 turns.
            // The completion callback queues the next blink, so the loop never ends by itself.
            val track = snowman.state.addAnimation(1, "eye/blink", false, delay)
            track.runOnComplete { onBlinkComplete(snowman) }
        }

        private fun onBlinkComplete(snowman: SpineObject) {
            playBlink(snowman)
        }

        /** Plays a bucket or head-turn animation after a random delay, then re-calls itself on complete. */
        fun playHeadTurn(snowman: SpineObject) {
            val delay = Timing.random(10.0f, 40.0f)
            // There is a one-in-three chance of "bucket". Otherwise the head alternates: if track
            // 2 is currently on head/to_right, head/to_left follows after a short 1–6 delay. In
            // every other case head/to_right follows after the 10–40 delay.
            val entry = if (Random.nextInt(3) == 0) {
                snowman.state.addAnimation(2, "bucket", false, delay)
            } else {
                if (snowman.state.getCurrent(2)?.animationName == "head/to_right") {
                    snowman.state.addAnimation(2, "head/to_left", false, Timing.random(1f, 6f))
                } else {
                    snowman.state.addAnimation(2, "head/to_right", false, delay)
                }
            }
            entry.runOnComplete { onHeadTurnComplete(snowman) }
        }

        private fun onHeadTurnComplete(snowman: SpineObject) {
            playHeadTurn(snowman)
        }
    }

}
