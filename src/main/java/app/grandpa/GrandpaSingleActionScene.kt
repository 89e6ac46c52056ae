/*
 * Plays one short grandpa scene chosen by animIndex. Four door scenes place the actor beside
 * walk-graph node 2, play a door animation together with the village door, then hide the actor
 * inside. The chicken-feeding choice walks a path to node 20, feeds, walks the same path back and
 * enters the house. doStart queues every task up front, ending with FinishTask, and
 * onTasksFinished adds nothing. The candle scene also drives per-frame color transforms for the
 * body, candle, flame and glare slots, and resets them when done.
 */
package app.grandpa

import script.spine.VillageLandscape
import task.ActionFactory
import app.grandpa.GrandpaActor.HomeTask as EnterHouseTask
import task.FinishTask
import task.MoveTask
import task.Task
import math.MathUtil
import math.Vec2
import math.Vec3
import math.Vector4 as Vec4
import rs.lib.mp.spine.SpineTrackEntry
import color.ColorTransforms
import graphics.LightMath

class GrandpaSingleActionScene(private val animIndex: Int) : GrandpaBase("grandpa_single_action") {
    /**
     * Shared by FeedChickenAction instances; start resets it so each run feeds once.
     */
    private var feedPending: Boolean = true

    /**
     * Door mini scene: starts beside walk-graph node 2, the door, and ends with the actor hidden
     * on that node, inside.
     */
    abstract inner class BaseAction(private val animName: String, private val doorName: String) : Task() {
        /**
         * Blocks while track 0 still plays; with no track entry at all it falls through and ends
         * at once.
         */
        override fun update(dt: Float) {
            val trackEntry: SpineTrackEntry? = animator().trackEntries()[0]
            if (trackEntry != null) {
                if (!trackEntry.isComplete) {
                    return
                }
            }

            // At the end the actor is snapped onto node 2 at ground height and hidden, matching
            // the inside-house state set next.
            val doorPoint: Vec2 = walkGraph().node(2).position()
            actor().setWorldX(doorPoint.data()[0])
            actor().setWorldY(0.0f)
            actor().setWorldZ(doorPoint.data()[1])
            actor().setVisible(false)
            home().setInside(true)
            finish()
        }

        override fun start() {
            val doorPoint: Vec2 = walkGraph().node(2).position()
            // Starts 100 left of the door node, 25 lower and 2 further in z, on cell 2. It is
            // drawn just in front of the door by a pseudo-z one above the door's.
            actor().setWorldX(doorPoint.data()[0] - 100.0f)
            actor().setWorldY(-25.0f)
            actor().setWorldZ(doorPoint.data()[1] + 2.0f)
            setCurrentCell(2)
            actor().setVisible(true)
            actor().setPseudoZ(VillageLandscape.doorPseudoZ() + 1.0f)
            animator().trackAnimations()[0] = ""
            animController().setAnimation(0, animName, false)
            // The door plays its matching animation, mirrored with the actor, then loops "idle".
            village().door().setAnimation(doorName, mirrored())
            village().door().addAnimation("idle", mirrored(), true)
            val velocity = motion().velocity()
            // Zeroes the x and z velocity components, leaving y untouched.
            velocity.data()[0] = 0.0f
            velocity.data()[2] = 0.0f
        }
    }

    inner class FistAction : BaseAction("mini_scene/shake_ones_fist", "shake one's fist") {
        override fun taskName() : String {
            return "fist"
        }
    }

    inner class GunAction : BaseAction("mini_scene/go_out_with_a_gun", "go out with a gun") {
        override fun taskName() : String {
            return "gun"
        }
    }

    inner class PeepOutAction : BaseAction("mini_scene/peep_out", "peep_out") {
        override fun taskName() : String {
            return "peepOut"
        }
    }

    inner class PeepOutCandleAction : BaseAction("mini_scene/peep_out_candle", "peep_out_candle") {
        override fun taskName() : String {
            return "peepOutCandle"
        }

        override fun update(dt: Float) {
            val trackEntry = animator().trackEntries()[0]
            // Unlike the base update, a missing track entry finishes without moving or hiding the
            // actor.
            if (trackEntry == null) {
                finish()
                return
            }

            if (trackEntry.isComplete) {
                val doorPoint = walkGraph().node(2).position()
                actor().setWorldX(doorPoint.data()[0])
                actor().setWorldY(0.0f)
                actor().setWorldZ(doorPoint.data()[1])
                actor().setVisible(false)
                home().setInside(true)
                // Restores the color transform changed by the glow code below before the task
                // ends.
                resetColorTransform()
                finish()
                return
            }

            // Candle glow fades in and out over the animation and flickers over time
            val progress = trackEntry.trackTime / trackEntry.trackDuration
            // Both smoothstep ramps are flat in the middle, so between progress of about 0.12 and
            // 0.9 alpha is only the flicker factor; toward 0 and 1 it drops to zero.
            var alpha = MathUtil.smoothStep(progress, 0.0f, 0.11818182f) * MathUtil.smoothStep(progress, 1.0f, 0.8954545f)
            alpha *= LightMath.flicker(elapsedTime(), 30.0f, 0.25f)
            val glowColor = Vec4(1.0f, 0.6f, 0.1f, alpha)
            val lightRatio = LightMath.lightRatio(context().light().sun.intensity())
            val colorTransform = spineObject().requestColorTransform()
            // The copy is taken before applyLight changes colorTransform. The interpolation below
            // therefore blends the lit, tinted transform with the unlit copy by lightRatio, which
            // comes from sun intensity.
            val baseTransform = ColorTransforms.copy(colorTransform)
            context().light().applyLight(colorTransform, actor().getDistanceMeters(), "light")
            val rgb = Vec3(glowColor.data()[0], glowColor.data()[1], glowColor.data()[2]).data()
            val glowAlpha = glowColor.data()[3]
            // Glow rgb is premultiplied by alpha and then halved for the body. At alpha 0.5 the
            // body tint is (0.25, 0.15, 0.025).
            val litRgb = Vec3(rgb[0] * glowAlpha, rgb[1] * glowAlpha, rgb[2] * glowAlpha).data()
            val factor = 0.5f
            val bodyTransform = ColorTransforms.interpolate(ColorTransforms.tint(colorTransform, Vec4(Vec3(litRgb[0] * factor, litRgb[1] * factor, litRgb[2] * factor), 1.0f)), baseTransform, lightRatio)
            spineObject().setColorTransform(bodyTransform)
            spineObject().applyColorTransform()
            // Candle and flame slots get a flat 1.75 tint with the glow alpha.
            spineObject().setSlotColorTransform("candle", ColorTransforms.tint(colorTransform, Vec4(Vec3(1.75f), glowColor.data()[3])), true)
            spineObject().setSlotColorTransform("flame", ColorTransforms.tint(colorTransform, Vec4(Vec3(1.75f), glowColor.data()[3])), true)
            val glareRgb = Vec3(glowColor.data()[0], glowColor.data()[1], glowColor.data()[2]).data()
            val glareScale = 1.75f
            // Glare uses the glow color scaled by 1.75, i.e. (1.75, 1.05, 0.175), at 60% of the
            // glow alpha.
            val glareTransform = ColorTransforms.tint(colorTransform, Vec4(Vec3(glareRgb[0] * glareScale, glareRgb[1] * glareScale, glareRgb[2] * glareScale), glowColor.data()[3] * 0.6f))
            spineObject().setSlotColorTransform("fx_0003_glare_2", glareTransform, true)
        }
    }

    inner class FeedChickenAction : Task() {
        override fun taskName() : String {
            return "feedChicken"
        }

        override fun update(dt: Float) {
            val trackEntry: SpineTrackEntry? = animator().trackEntries()[0]
            if (feedPending && trackEntry != null) {
                // Feeds 25 once, as soon as more than 15% of the track has played, e.g. time 0.31
                // of a 2.0 duration.
                if (trackEntry.trackTime / trackEntry.trackDuration > 0.15f) {
                    village().chickens().feed(25)
                    feedPending = false
                }
            }

            waitForTrack(0, dt)
        }

        override fun start() {
            feedPending = true
            animController().setAnimation(0, "feed_chicken", false)
        }
    }

    /**
     * Declared before init so the init block can register into it, since Kotlin runs initializers
     * and init blocks in declaration order.
     */
    private val actionFactory: ActionFactory = ActionFactory()
    /**
     * Names checked by getTurnAnimation; any of them turns with "rotation/0" whether flipped or
     * not.
     */
    private val sceneAnims = arrayOf("mini_scene/shake_ones_fist", "feed_chicken", "schaman", "mini_scene/go_out_with_a_gun", "mini_scene/peep_out", "mini_scene/peep_out_candle")

    init {
        actionFactory.register(FistAction::class) { FistAction() }
        actionFactory.register(FeedChickenAction::class) { FeedChickenAction() }
        actionFactory.register(GunAction::class) { GunAction() }
        actionFactory.register(PeepOutAction::class) { PeepOutAction() }
        actionFactory.register(PeepOutCandleAction::class) { PeepOutCandleAction() }
    }

    override fun onTasksFinished() {
    }

    override fun doStart() {
        // The actor waits hidden at the door node, 2 further in z, until a task shows it.
        val doorPoint = walkGraph().node(2).position()
        actor().setWorldX(doorPoint.data()[0])
        actor().setWorldZ(doorPoint.data()[1] + 2.0f)
        actor().setVisible(false)
        val cells = listOf(9, 0, 1, 3)
        // animIndex must be 0..5 or the array lookup throws; indices 1 and 2 both choose feeding.
        val cls = arrayOf(FistAction::class, FeedChickenAction::class, FeedChickenAction::class,
                GunAction::class, PeepOutAction::class, PeepOutCandleAction::class)[animIndex]
        // Door scenes run alone, because they show the actor, play, and hide it inside by
        // themselves.
        if (cls in listOf(FistAction::class, GunAction::class, PeepOutAction::class, PeepOutCandleAction::class)) {
            addTask(actionFactory.create(cls))
        } else {
            val cell = cells.random()
            val targetCell = if (cls == FeedChickenAction::class) 20 else cell
            // route[0] is the current cell, so forward moves start at index 1, and the way back
            // runs from route.size-2 down to 0. For example, route [2, 7, 20] gives moves 7, 20
            // and then 7, 2.
            val route = walkGraph().findPath(currentCell(), targetCell)
            initWalk()
            for (i in 1 until route.size) {
                addTask(MoveTask(route[i], MoveTask.Mode.MOVE))
            }

            addTask(actionFactory.create(cls))
            if (cls == FeedChickenAction::class) {
                addTask(FeedChickenAction())
            }

            for (i in route.size - 2 downTo 0) {
                addTask(MoveTask(route[i], MoveTask.Mode.MOVE))
            }

            addTask(EnterHouseTask())
            addTask(createFinalTask())
        }

        addTask(FinishTask())
    }

    override fun getTurnAnimation(walkAnim: String, flipped: Boolean): String? {
        for (anim in sceneAnims) {
            if (walkAnim == anim) {
                return "rotation/0"
            }
        }

        return super.getTurnAnimation(walkAnim, flipped)
    }

    override fun getMixDuration(cur: String, next: String): Float {
        var result : Float? = null
        // Door animations cut in with no blend; all others, including feed_chicken, use the base
        // mix.
        when (next) {
            "mini_scene/go_out_with_a_gun" -> result = 0.0f
            "mini_scene/peep_out_candle" -> result = 0.0f
            "mini_scene/peep_out" -> result = 0.0f
            "mini_scene/shake_ones_fist" -> result = 0.0f
        }

        if (result == null) {
            result = super.getMixDuration(cur, next)
        }

        return result
    }

    companion object
}
