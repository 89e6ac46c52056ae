/*
 * Runs grandpa's ice fishing scene, which is offered only in winter. onStart posts the fishing
 * state, places grandpa or walks him to the spot, and queues the drilling intro. Each onPreThink
 * then queues one random step (idle, sleep, a garbage or cola fail, or a catch) until script time
 * passes 180, when the finish and exit are queued. The fishing_sleep blackboard entry ties
 * sleeping to the cat: while it is set, interaction requests from a CatActor are answered and keep
 * grandpa snoring. A catch of gold_fish gets a pulsing tint applied on each tick.
 */
package app.grandpa

import board.Blackboard
import cat.CatActor
import script.spine.ScriptSpineActor
import display.Actor
import graphics.ColorTransforms
import graphics.Oscillator
import math.MathUtil
import math.Rgba
import math.Vector2
import repeat.RepeatScript
import task.AnimationTask
import task.ExitTask
import task.StandTask
import task.Task
import task.WaitTask
import kotlin.random.Random

class WinterFishingScene : GrandpaBase("grandpa_winter_fishing"), Blackboard.Listener {

    /**
     * Set by a cat interaction request; after that, a sleeping grandpa keeps snoring instead of
     * waking.
     */
    private var interacted: Boolean = false
    /**
     * Fish chosen by the latest success step, read in FishingStepAction.tick to decide on the gold
     * tint.
     */
    private var fishType: String = ""

    override fun isAvailable(): Boolean {
        return super.isAvailable() && getSeasonId() == "winter"
    }

    override fun supportsBaseAnim(baseAnim: String) = false

    override fun onPreThink() {
        // Past 180 the fishing entry is removed and only the finish sequence is queued; no further
        // step is chosen.
        if (getScriptTime() > 180) {
            getBlackboard().remove("fishing")
            startFinishSequence()
            return
        }

        if (getBlackboard().has("fishing_sleep")) {
            // Sleep goes on with an 80% chance per think, or always after an interaction;
            // otherwise finishSleep runs and a new step is still chosen in the same think.
            if (interacted || Random.nextFloat() < 0.8f) {
                pushCommand(SleepSnoreAction())
                return
            } else {
                finishSleep()
            }
        }

        when {
            // Each branch draws a fresh number, so the odds chain: idle 70%, sleep 0.3 × 0.4 =
            // 12%, fail 0.3 × 0.6 × 0.3 = 5.4% (cola in 30% of those), success the remaining
            // 12.6%.
            Random.nextFloat() < 0.7f -> pushCommand(FishingStepAction("winter_fishing/idle"))
            Random.nextFloat() < 0.4f -> startSleep()
            Random.nextFloat() < 0.3f -> if (Random.nextFloat() < 0.3f) {
                pushCommand(FishingFailAction("winter_fishing/fail_cola"))
            } else {
                pushCommand(FishingFailAction("winter_fishing/fail"))
            }

            else -> pushCommand(FishingStepAction("winter_fishing/success"))
        }
    }

    override fun onInit() {
        super.onInit()
        // Builds a hidden bucket actor from the grandpa atlas and adds it to the landscape
        // container once ready, unless the context was disposed by then.
        val bucket = Actor(landscapeView)
        bucket.isVisible = false
        bucket.setName("bucket")
        bucket.setBaseDir("grandpa")
        bucket.setAtlasName("grandpa")
        bucket.setSkeletonFiles(arrayOf("bucket.skel"))
        bucket.setDefaultAnimation("animation")
        bucket.setScale(1.0f)
        bucket.doWhenReady {
            if (!landscapeContext().isDisposed) {
                landscapeContext().getContainer().addChild(bucket)
            }
        }
    }

    /**
     * Fail step that also fills the garbage slot: cola for the fail_cola animation, otherwise a
     * random garbage name.
     */
    inner class FishingFailAction(animationName: String) : AnimationTask(animationName) {

        private val animationName: String = animationName

        override fun getName(): String = "fishingFail"

        override fun begin() {
            super.begin()
            val attachmentName = if (animationName == "winter_fishing/fail_cola") {
                "cola"
            } else {
                FishingScript.garbageNames().random(Random)
            }
            getSkeleton().setAttachment("garbage", attachmentName)
        }
    }

    inner class SleepSnoreAction : AnimationTask("winter_fishing/sleep/default") {
        override fun getName(): String = "winter_fishing/sleep/default"

        override fun begin() {
            // The snore sound starts before the base begin, once for each queued sleep loop.
            getSoundPlayer().play("snore.ogg")
            super.begin()
        }
    }

    fun handleInteraction(event: Blackboard.Message) {
        if (event.getType() != "interaction_request") return
        // A null sender throws; a sender that is not a CatActor is ignored.
        val sender = event.getSender() ?: error("Required value was null.")
        if (sender is CatActor) {
            interacted = true
            // A cat request is valid only while asleep; check throws IllegalStateException
            // otherwise, after interacted is already set.
            check(getBlackboard().has("fishing_sleep"))
            getBlackboard().post(Blackboard.Message("interaction_response", this, 1))
        }
    }

    override fun onStateChanged(task: Task) {
        // Runs on every task change and overwrites the garbage, fish and glare slots set by
        // earlier steps, before the base handling.
        getSkeleton().setAttachment("garbage", "")
        getSkeleton().setAttachment("fish", "")
        getSkeleton().setAttachment("fx_0003_glare_3", "")
        super.onStateChanged(task)
    }

    override fun onStart() {
        getBlackboard().post(ScriptSpineActor.StateEntry("fishing"))
        if (hasFlag(1)) {
            teleportTo(18)
            setDirection(1)
        } else {
            walkToStart()
        }

        // Intro order: a 40-unit wait, face direction 1, then start (whose begin detaches the
        // bucket), drill_hole and start_2.
        pushCommand(WaitTask(40))
        pushCommand(RepeatScript.DirectionTask(1))
        pushCommand(FishingStepAction("winter_fishing/start"))
        pushCommand(FishingStepAction("winter_fishing/drill_hole"))
        pushCommand(FishingStepAction("winter_fishing/start_2"))
        // The bucket is attached at offset (0, -40) now, while the commands above are only queued.
        getPerson().attachObject(1, 1, "bucket", null, 0.0f, 1.0f, Vector2(0.0f, -40.0f))
    }

    /**
     * A single step type that plays its animation on track 0 and, by name, also handles the
     * bucket, the fish choice and the gold tint.
     */
    inner class FishingStepAction(animationName: String) : Task() {

        private val animationName: String = animationName

        override fun getName(): String = "action($animationName)"

        override fun tick(delta: Float) {
            if (animationName == "winter_fishing/success" && fishType == "gold_fish") {
                // 185 / 30 ≈ 6.17; the fish and glare slots are tinted only while the track time
                // is below this.
                val animationDuration = 185 / 30.0f
                val track = getSpineState().getTracks()[0] ?: error("Required value was null.")
                // The pulse alpha comes from script time and scales the fish color, the glare at
                // 0.75 of that, and the ground tint.
                val alpha = Oscillator.wave(getScriptTime(), 60.0f, 0.5f)
                val colorTransform = ColorTransforms.copy(getSkeleton().requestColorTransform())
                landscapeView.getLightModel().applyLight(colorTransform, getLocation().getDistanceMeters(), "light")
                val newColor = ColorTransforms.multiply(colorTransform, Rgba(1.0f, 1.0f, 1.0f, alpha))

                val trackTime = track.getTrackTime()
                if (trackTime < animationDuration) {
                    val glareColor = ColorTransforms.multiply(newColor, Rgba(1.0f, 1.0f, 1.0f, 0.75f))
                    getSkeleton().setSlotColorTransform("fish", newColor, true)
                    getSkeleton().setSlotColorTransform("fx_0003_glare_3", glareColor, true)
                }

                // Golden glow on the ground fades in between these animation times
                val rampStart = 64 / 30.0f
                val rampEnd = 213 / 30.0f
                // The ramp spans 64 / 30 ≈ 2.13 to 213 / 30 = 7.1; the product is then halved, so
                // at full progress and alpha 1 the tint strength is 0.5.
                val groundAlpha = MathUtil.progress(rampStart, rampEnd, trackTime) * alpha * 0.5f

                val groundTransform = getSkeleton().requestColorTransform()
                val color = Rgba(1.0f, 0.9f, 0.3f, groundAlpha)
                landscapeView.getLightModel().applyLight(groundTransform, getLocation().getDistanceMeters(), "ground")
                // Channels 0 to 2 get the yellow tint premultiplied by groundAlpha, for example
                // groundAlpha 0.2 adds 0.2, 0.18 and 0.06. Index 3 is left untouched.
                groundTransform[0] += color.toArray()[0] * color.toArray()[3]
                groundTransform[1] += color.toArray()[1] * color.toArray()[3]
                groundTransform[2] += color.toArray()[2] * color.toArray()[3]
                getSkeleton().applyColorTransform()
            }

            // The block passed here reattaches the bucket, and does so only for the finish step.
            advanceTrack(0, delta) {
                if (animationName == "winter_fishing/finish") {
                    getPerson().attachObject(1, 1, "bucket", null, 0.0f, 1.0f, Vector2(0.0f, -40.0f))
                }
            }
        }

        override fun begin() {
            getAnimator().playAnimation(0, this.animationName, false)
            if (animationName == "winter_fishing/start") {
                // Taking the bucket off the person here undoes the attach done in onStart.
                getPerson().detachObject("bucket")
            } else if (animationName == "winter_fishing/success") {
                // A success step picks a new random fish; tick reads it on every frame of this
                // step.
                fishType = FishingScript.fishNames().random(Random)
                getSkeleton().setAttachment("fish", fishType)
                // The glare is attached only when the fish is the first of
                // the fish names.
                if (fishType == FishingScript.fishNames().first()) {
                    getSkeleton().setAttachment("fx_0003_glare_3", "fx_0003_glare_1")
                }
            }
        }
    }

    private fun startFinishSequence() {
        // Queued order: finish animation, a short wait, stand, leave, exit.
        pushCommand(FishingStepAction("winter_fishing/finish"))
        pushCommand(WaitTask(2))
        pushCommand(StandTask())
        pushCommand(createLeaveTask())
        pushCommand(ExitTask())
    }

    private fun finishSleep() {
        getBlackboard().remove("fishing_sleep")
        runAnimation("winter_fishing/sleep/finish")
    }

    private fun startSleep() {
        // The fishing_sleep entry is posted here and removed in finishSleep; onPreThink and
        // handleInteraction check it.
        getBlackboard().post(ScriptSpineActor.StateEntry("fishing_sleep"))
        runAnimation("winter_fishing/sleep/start")
    }

    override fun onDetach() {
        // Pairs with the subscription in onAttach, so no events arrive after detaching.
        getBlackboard().unsubscribe(this)
    }

    override fun getTransitionDelay(cur: String, next: String): Float {
        // Start, success and both fail animations switch with zero delay; all others use the base
        // delay.
        if (listOf("winter_fishing/start", "winter_fishing/success", "winter_fishing/fail", "winter_fishing/fail_cola").contains(next)) {
            return 0.0f
        }
        return super.getTransitionDelay(cur, next)
    }

    companion object Holder

    override fun onEvent(o: Any?) {
        // The cast throws for null or for anything that is not a Blackboard.Message.
        handleInteraction(o as Blackboard.Message)
    }

    override fun onAttach() {
        getBlackboard().subscribe("interaction_request", this)
    }
}
