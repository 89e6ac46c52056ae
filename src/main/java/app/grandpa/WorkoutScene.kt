/*
 * Builds a scripted workout for the grandpa character by queuing skin changes, animation tasks and
 * custom movement tasks, choosing the routine from workoutType and the "autumn" variant.
 * buildScene installs a wheel speed provider and then calls one builder; every path except
 * "autumn" ends with finishScript. The arm pose is built lazily on the first getPose call from
 * random draws and skeleton bone positions. The two moonwalk tasks share basePosition and
 * trackMoonwalk, so the right-hand one must start before the left-hand one. mapWalkAnimation and
 * canPlayAnimation filter the workout animations on their way to the base class.
 */
package app.grandpa

import animation.Pose
import animation.PoseConfig
import character.GrandpaTasks.SkinTask
import core.Seeds
import core.Skins
import geom.Vector2
import model.GrandpaMotion.Headwear
import skeleton.Actor.MoveMode as InertiaType
import rs.lib.mp.spine.SpineTrackEntry
import scene.Owner
import task.AnimationTask
import task.Task
import kotlin.math.abs
import kotlin.random.Random

/**
 * workoutType 0 selects the basic routine, 1 the random routine and 2 the lotus sequence; any
 * other value queues no exercises but still calls finishScript.
 */
class WorkoutScene(val workoutType: Int): GrandpaBase("grandpa_workout") {
    /**
     * Only the value "autumn" is checked; it is read in applySkin, buildScene and the pose init,
     * so it must be set before those run.
     */
    var variant: String? = null

    /**
     * The lazy wrapper delays ArmPoseConfig's init, which draws random numbers and reads bone
     * positions, until getPose is first called; variant and workoutType as they stand at that
     * moment fix the pose.
     */
    private val lazyAnimation: Lazy<ArmPoseConfig> = lazy { ArmPoseConfig() }
    /**
     * Written only by MoonwalkRightAction.start and read by both moonwalk updatePosition methods.
     */
    private var basePosition = Vector2()
    /**
     * lateinit, so reading it before a moonwalk task has started throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var trackMoonwalk: SpineTrackEntry

    // Walk animations that are replaced by "rotation/0"
    private val rotatedAnimations =
        arrayOf(
            "fitness/wheel/wheel_idle",
            "fitness/wheel/wheel_start",
            "fitness/wheel/wheel_finish",
            "fitness/lotos_face_finish",
            "mini_scene/sweat",
            "fitness/headstand",
            "fitness/workout_1",
            "fitness/workout_2",
            "fitness/workout_3",
            "fitness/workout_4",
            "fitness/press_finish",
            "fitness/workout_plank_finish",
            "fitness/slopes",
            "fitness/sit_up1",
            "fitness/moon_walk",
            "fitness/press_start",
            "fitness/workout_plank_start",
            "fitness/breath_after_workout",
            "fitness/lotos_position_start",
            "fitness/lotos_position_idle",
            "fitness/lotos_position_finish",
            "fitness/lotos_face_start",
            "fitness/lotos_face_idle",
            "fitness/lotos_face_idle_levetation"
        )

    /**
     * Returns the same cached instance on every call after the first.
     */
    override fun getPose(): Pose {
        return this.lazyAnimation.value
    }

    override fun applySkin() {
        // "autumn" always forces "naked_flowers"; otherwise headwear decides, and NAKED draws a
        // fresh random layer each call, so repeated calls can change the skin.
        this.grandpa.setSkin(
        if (this.variant == "autumn") "naked_flowers" else {
            when (this.grandpaMotion.getHeadwear()) {
                Headwear.NAKED -> GrandpaBase.nakedLayers.random(Random)
                Headwear.HEADBAND -> "sport"
                Headwear.WINTER_HAT -> "sport2"
            }
        })
    }

    override fun buildScene() {
        // The provider is installed before any task is queued; wheelSpeedFor returns NaN for every
        // track except the three wheel tracks.
        this.movement().setSpeedProvider { name, time -> wheelSpeedFor(this, name, time) }
        // The autumn path returns without calling finishScript.
        if (this.variant == "autumn") {
            this.buildSlopesSequence()
        } else {
            when (this.workoutType) {
                0 -> this.buildBasicWorkout()
                1 -> this.buildRandomWorkout()
                2 -> this.buildLotosSequence()
            }
            this.finishScript()
        }
    }

    private fun buildBasicWorkout() {
        var index = 0
        // Each of the four workouts is queued exactly once, in random order, each preceded by a
        // random skin.
        for (item in (0..3).shuffled()) {
            when (item) {
                0 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/workout_1"))
                }
                1 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/workout_2"))
                }
                2 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/workout_3"))
                }
                3 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/workout_4"))
                }
            }
            // Never after the first exercise; every later one gets a sweat with about 60 percent
            // chance, so at most three sweats. This uses getRandom rather than a seeded Random.
            if (index >= 1 && this.getRandom().nextFloat() > 0.4f) {
                this.addTask(AnimationTask("mini_scene/sweat"))
            }
            index++
        }
        this.addTask(AnimationTask("fitness/breath_after_workout", true))
    }

    private fun buildLotosSequence() {
        // Seeded from Seeds.current(), so repeat counts and the levitation choice repeat for the
        // same seed, while the order from shuffled() does not.
        val lotosRandom = Random(Seeds.current())
        // take(2) keeps both items, so both lotus sequences always run, only their order varies.
        for (item in (0..1).shuffled().take(2)) {
            when (item) {
                0 -> {
                    this.addTask(AnimationTask("fitness/lotos_position_start"))
                    // The upper bound is exclusive, giving 4 or 5 idle loops.
                    val count = lotosRandom.nextInt(4, 6)
                    for (i in 0 until count) {
                        this.addTask(AnimationTask("fitness/lotos_position_idle", true))
                    }
                    this.addTask(AnimationTask("fitness/lotos_position_finish", true))
                }
                1 -> {
                    this.addTask(AnimationTask("fitness/lotos_face_start"))
                    val count = lotosRandom.nextInt(4, 6)
                    for (i in 0 until count) {
                        this.addTask(AnimationTask("fitness/lotos_face_idle", true))
                    }
                    // nextInt(10) < 8 gives levitation with 80 percent chance; otherwise one extra
                    // plain idle is played.
                    if (lotosRandom.nextInt(10) < 8) {
                        this.addTask(AnimationTask("fitness/lotos_face_idle_levetation", true))
                    } else {
                        this.addTask(AnimationTask("fitness/lotos_face_idle", true))
                    }
                    this.addTask(AnimationTask("fitness/lotos_face_finish", true))
                }
            }
        }
    }

    private fun buildRandomWorkout() {
        // Seeded Random shared by the repeat counts, the wheel direction and the sweat draws
        // below.
        val workoutRandom = Random(Seeds.current())
        var index = 0
        for (item in (0..6).shuffled()) {
            when (item) {
                0 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/press_start"))
                    // 3 to 6 press repetitions, since the upper bound is exclusive.
                    val count = workoutRandom.nextInt(3, 7)
                    for (i in 0 until count) {
                        this.addTask(AnimationTask("fitness/press_anmation", true))
                    }
                    this.addTask(AnimationTask("fitness/press_finish", true))
                }
                1 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/workout_plank_start"))
                    // 2 to 5 plank holds.
                    val count = workoutRandom.nextInt(2, 6)
                    for (i in 0 until count) {
                        this.addTask(AnimationTask("fitness/workout_plank_idle", true))
                    }
                    this.addTask(AnimationTask("fitness/workout_plank_finish", true))
                }
                2 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/slopes"))
                }
                3 -> {
                    // Yields 1 or 2; WheelSpinAction takes its absolute value as the number of
                    // idle loops, so this is never 0 here.
                    val direction = workoutRandom.nextInt(1, 3)
                    // Inertia is switched on around both spins and off again afterwards;
                    // WheelSpinAction.start also turns it on itself.
                    this.addCallback { physicsBody().setInertia(InertiaType.INERTIA) }
                    this.addTask(SkinTask(2))
                    this.addTask(WheelSpinAction(direction))
                    this.addTask(SkinTask(1))
                    this.addTask(WheelSpinAction(direction))
                    this.addCallback { physicsBody().setInertia(InertiaType.NO_INERTIA) }
                }
                4 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/sit_up1"))
                }
                5 -> {
                    // Right must precede left, because MoonwalkLeftAction reads basePosition that
                    // MoonwalkRightAction.start sets.
                    this.addTask(SkinTask(1))
                    this.addTask(MoonwalkRightAction())
                    this.addTask(MoonwalkLeftAction())
                }
                6 -> {
                    this.addTask(SkinTask(Skins.random()))
                    this.addTask(AnimationTask("fitness/headstand"))
                }
            }
            // Same 60 percent sweat rule as the basic routine, but drawn from the seeded
            // workoutRandom.
            if (index >= 1 && workoutRandom.nextFloat() > 0.4f) {
                this.addTask(AnimationTask("mini_scene/sweat"))
            }
            index++
        }
        this.addTask(AnimationTask("fitness/breath_after_workout", true))
    }

    private fun buildSlopesSequence() {
        // A spin count of 0 skips the idle loop, so only wheel_start and wheel_finish play; no
        // inertia callbacks wrap it here.
        this.addTask(WheelSpinAction(0))
        this.addTask(AnimationTask("fitness/slopes"))
    }

    /**
     * Every listed workout animation maps to "rotation/0"; anything else goes to the base mapping.
     */
    override fun mapWalkAnimation(walkAnim: String, silent: Boolean): String {
        return if (walkAnim in this.rotatedAnimations) {
            "rotation/0"
        } else {
            super.mapWalkAnimation(walkAnim, silent)
        }
    }

    override fun canPlayAnimation(baseAnim: String): Boolean {
        // The list is rebuilt on each call; any lotus animation returns false regardless of the
        // base class.
        val lotosAnimations = listOf("fitness/lotos_face_finish", "fitness/lotos_position_start", "fitness/lotos_position_idle", "fitness/lotos_position_finish", "fitness/lotos_face_start", "fitness/lotos_face_idle", "fitness/lotos_face_idle_levetation")
        return if (lotosAnimations.contains(baseAnim)) {
            false
        } else {
            super.canPlayAnimation(baseAnim)
        }
    }

    private inner class ArmPoseConfig : PoseConfig() {
        init {
            // A lotus face pose needs workoutType 2 and a further 50 percent draw, although
            // buildLotosSequence always queues both lotus sequences.
            var isLotosFace = this@WorkoutScene.workoutType == 2
            if (isLotosFace) {
                isLotosFace = this@WorkoutScene.getRandom().nextInt(2) == 0
            }
            var variantIndex = 0
            if (this@WorkoutScene.variant == "autumn") {
                // Autumn offsets only Y by a quarter of the Y gap between bones 0 and 2, e.g. 100
                // and 60 give 10; variantIndex stays 0.
                val shoulderShift = (this@WorkoutScene.skeleton().bone(0).position().components()[1] - this@WorkoutScene.skeleton().bone(2).position().components()[1]) * 0.25f
                this.setOffsetY(shoulderShift)
            } else if (isLotosFace) {
                variantIndex = 8
            } else if (this@WorkoutScene.getRandom().nextInt(2) == 0) {
                variantIndex = 9
            } else {
                // ratio lies in [0.2, 0.5); e.g. a bone difference of (40, -20) with ratio 0.3
                // gives offsets (12, -6).
                val ratio = this@WorkoutScene.getRandom().nextFloat() * 0.3f + 0.2f
                val lerped = this@WorkoutScene.skeleton().bone(0).position().sub(this@WorkoutScene.skeleton().bone(2).position()).mul(ratio)
                this.setOffsetX(lerped.components()[0])
                this.setOffsetY(lerped.components()[1])
            }
            this.setVariant(variantIndex)
            this.setMode(1)
        }

        override fun getOwner(): Owner {
            return this@WorkoutScene
        }
    }

    inner class WheelSpinAction(private val wheelSpins: Int): Task() {
        override fun getAnimationName(): String {
            // Includes the spin count, e.g. "wheel(2)".
            return "wheel(" + this.wheelSpins + ")"
        }

        override fun updatePosition(progress: Float) {
            this.advanceTrack(0, progress)
        }

        override fun start() {
            // Sets inertia and zeroes the first and third velocity components, leaving the second
            // as it is.
            this@WorkoutScene.physicsBody().setInertia(InertiaType.INERTIA)
            val velocity = this@WorkoutScene.physicsBody().velocity()
            val zero = Vector2(0.0f)
            velocity.values()[0] = zero.components()[0]
            velocity.values()[2] = zero.components()[1]
            // wheel_start is played first, then the idles and the finish are passed true as the
            // fourth argument.
            this@WorkoutScene.spine().playAnimation(0, "fitness/wheel/wheel_start", false)
            var animIndex = 1
            // The loop plays one idle per spin: animIndex starts at 1 and breaks once it equals
            // spinsCount, so 2 plays two idles and 0 plays none.
            val spinsCount = abs(this.wheelSpins)
            if (1 <= spinsCount) {
                while (true) {
                    this@WorkoutScene.spine().playAnimation(0, "fitness/wheel/wheel_idle", false, true)
                    if (animIndex == spinsCount) {
                        break
                    }
                    ++animIndex
                }
            }
            this@WorkoutScene.spine().playAnimation(0, "fitness/wheel/wheel_finish", false, true)
        }
    }

    inner class MoonwalkRightAction: Task() {
        private val animationName = "moonwalkR"

        override fun getAnimationName(): String {
            return this.animationName
        }

        override fun start() {
            this@WorkoutScene.basePosition = this@WorkoutScene.currentPosition()
            // checkNotNull throws IllegalStateException if playAnimation returns null; the task
            // finishes only in the completion callback of the queued "rotation/0", which also sets
            // direction 2.
            this@WorkoutScene.trackMoonwalk = checkNotNull(this@WorkoutScene.spine().playAnimation(0, "fitness/moon_walk", false))
            this@WorkoutScene.spine().playAnimation(0, "rotation/0", false, true)?.runOnComplete {
                this@WorkoutScene.setDirection(2)
                this@MoonwalkRightAction.finish()
            }
            val velocity = this@WorkoutScene.physicsBody().velocity()
            val zero = Vector2(0.0f)
            velocity.values()[0] = zero.components()[0]
            velocity.values()[2] = zero.components()[1]
        }

        override fun updatePosition(progress: Float) {
            val begin = this@WorkoutScene.basePosition
            val end = begin.add(Vector2(70.0f, 0.0f))
            val trackTime = this@WorkoutScene.trackMoonwalk.trackTime
            // Fraction of moon_walk played, elapsed over elapsed plus remaining; e.g. 0.5 elapsed
            // and 1.5 remaining give 0.25, placing worldX at base plus 17.5. coerceIn keeps the
            // fraction in [0, 1].
            val t = trackTime / (this@WorkoutScene.trackMoonwalk.trackRemainingTime + trackTime)
            val coerceProgress = t.coerceIn(0.0f, 1.0f)
            this@WorkoutScene.actor().worldX = begin.components()[0] + (end.components()[0] - begin.components()[0]) * coerceProgress
        }
    }

    inner class MoonwalkLeftAction: Task() {
        private val animationName = "moonwalkL"

        override fun getAnimationName(): String {
            return this.animationName
        }

        override fun start() {
            // Replaces trackMoonwalk but leaves basePosition alone, so this leg runs from base
            // plus 70 back to base.
            this@WorkoutScene.trackMoonwalk = checkNotNull(this@WorkoutScene.spine().playAnimation(0, "fitness/moon_walk", false, true))
            this@WorkoutScene.spine().playAnimation(0, "rotation/0", false, true)?.runOnComplete {
                this@WorkoutScene.setDirection(1)
                this@MoonwalkLeftAction.finish()
            }
        }

        override fun updatePosition(progress: Float) {
            val begin = this@WorkoutScene.basePosition
            val target = begin.add(Vector2(70.0f, 0.0f))
            val trackTime = this@WorkoutScene.trackMoonwalk.trackTime
            val t = trackTime / (this@WorkoutScene.trackMoonwalk.trackRemainingTime + trackTime)
            val coerceProgress = t.coerceIn(0.0f, 1.0f)
            // At fraction 0.25 worldX is base plus 52.5, reaching base when the fraction is 1.
            this@WorkoutScene.actor().worldX = target.components()[0] + (begin.components()[0] - target.components()[0]) * coerceProgress
        }
    }

    companion object {
        // Playback speed for the wheel tracks, NaN for any other track
        private fun wheelSpeedFor(
            workoutScene: WorkoutScene,
            trackName: String,
            trackTime: Float
        ): Float {
            // With walkSpeed 100, wheel_start runs at 50 and wheel_idle at 200; wheel_finish runs
            // at 200 until trackTime 0.6 and at 0 afterwards.
            val speed = when {
                trackName == "fitness/wheel/wheel_start" -> workoutScene.movement().walkSpeed() * 0.5f
                trackName == "fitness/wheel/wheel_idle" -> workoutScene.movement().walkSpeed() * 2.0f
                trackName != "fitness/wheel/wheel_finish" -> Float.NaN
                trackTime < 0.6f -> workoutScene.movement().walkSpeed() * 2.0f
                else -> 0.0f
            }
            return speed
        }
    }
}
