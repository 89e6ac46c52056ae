/*
 * Woodcutter grandpa: at a fixed scene spot, chops wood, collects a firewood prop and walks off.
 * onStart queues the whole run at once, so onPreThink adds nothing. Rain strips only the queued
 * chopping animations, which leaves collecting and leaving in place. A custom animation state
 * tints the head slots whenever a track entry is created, SoundAnimation plays chopping sounds on
 * "snd" events, and CollectAction sets a pseudo-depth that dispose resets to NaN.
 */
package app.grandpa

import character.CharacterScript
import color.brightnessTransform
import events.EventHub
import geom.Vector2
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import scene.ContextHost
import script.ScriptAnimationState
import script.ScriptContext
import script.spine.ScriptSpineActor
import script.WrappedScript
import spine.Actor
import spine.TrackData
import task.AnimationTask
import task.ArriveTask
import task.CompleteTask
import task.MoveTask
import task.Task
import task.WalkTask
import kotlin.math.sqrt
import kotlin.random.Random

class GrandpaWoodcutter: GrandpaBase(NAME), EventHub.Listener<EventHub.Event> {
    companion object {
        private const val NAME = "grandpa_woodcutter"
    }

    /**
     * Returns the lazily built SceneContext, so its settings are applied on first access.
     */
    override val wrappedScript: WrappedScript
        get() = lazyScript

    override fun onPreThink() {
    }

    override fun onInit() {
        super.onInit()
        spawnFirewood()
    }

    /**
     * Read through the getter, so it returns animationHandler even though that field is declared
     * later.
     */
    override val animationTracks: ColorizedAnimationState get() = animationHandler

    private val animationHandler = ColorizedAnimationState(this)

    private val lazyScript by lazy { SceneContext() }

    private inner class SceneContext : ScriptContext() {
        init {
            // Binds the script to nav point 35, facing -1, with priority 1 and exclusive.
            setLocation(35)
            setDirection(-1f)
            setPriority(1)
            setExclusive(true)
        }

        override fun getHost(): ContextHost {
            return this@GrandpaWoodcutter
        }
    }

    private fun spawnFirewood() {
        val firewood = Actor(landscapeView).apply {
            setVisible(false)
            name = "firewood"
            setAssetDir("grandpa")
            setAtlasName("grandpa")
            setSkeletonFiles(arrayOf("firewood.skel"))
            setDefaultAnimation("animation")
            setScale(1f)
        }
        firewood.onLoaded {
            // Skipped when the landscape was disposed before the skeleton finished loading.
            if (!landscapeContext.disposed) {
                landscapeContext.container.addChild(firewood)
            }
        }
    }

    inner class ColorizedAnimationState(script: ScriptSpineActor): ScriptAnimationState(script) {
        /**
         * Runs on every entry creation, so the head tint is reapplied each time an animation
         * starts on any track.
         */
        override fun createEntry(track: Int, data: TrackData): SpineTrackEntry {
            val entry = super.createEntry(track, data)
            // Head slots get one tint for animation "0" and the opposite one otherwise
            val color = if (data.animation == this@GrandpaWoodcutter.spineActor.findAnimation("0")) 1f else -1f
            for (s in headLayers) {
                this@GrandpaWoodcutter.spineObject.setSlotColorTransform(s, brightnessTransform(color))
            }
            return entry
        }
    }

    fun onWeatherEvent(event: EventHub.Event) {
        // SoundAnimation is itself an AnimationTask. Collecting, pausing, walking and leaving
        // tasks stay queued.
        if (event.name == "rain") {
            // Rain drops the queued chopping animations
            commandQueue.removeWhere { it is AnimationTask || it is SoundAnimation }
        }
    }

    override fun dispose() {
        sequencer.unsubscribe(this)
        props.detach("firewood")
        // NaN undoes the pseudo-depth set by CollectAction.
        grandpa.setPseudoZ(Float.NaN)
    }

    override fun onEvent(e: EventHub.Event) {
        onWeatherEvent(e)
    }

    override fun onStart() {
        sequencer.subscribe("rain", this)
        pushCommand(AnimationTask("woodcutter/choop_wood_start"))
        // nextInt(0, 5) yields 0 to 4. Values 0 and 1 are failed chops (40%), and 2 to 4 a normal
        // chop (60%).
        when(Random.Default.nextInt(0, 5)) {
            0 -> pushCommand(SoundAnimation("woodcutter/choop_wood_fail", "chop_fail.ogg"))
            1 -> pushCommand(SoundAnimation("woodcutter/choop_wood_fail_2", "chop_fail.ogg"))
            else -> {
                pushCommand(SoundAnimation("woodcutter/choop_wood", "chop.ogg"))
                // && binds tighter than ||, so stage 1 always idles and stage 2 idles with a 33%
                // chance.
                if (grandpaMotion.stage == 1 || grandpaMotion.stage == 2 && random.nextFloat() < 0.33f) {
                    pushCommand(AnimationTask("woodcutter/choop_wood_idle"))
                }
            }
        }

        // The sweat chance is sqrt(1 - energy) * 0.5; energy 0.19 gives sqrt(0.81) * 0.5 = 0.45,
        // and full energy gives 0.
        if (random.nextFloat() < sqrt(1f - grandpaMotion.energy) * 0.5f) {
            pushCommand(AnimationTask("woodcutter/choop_sweat"))
        }
        pushCommand(AnimationTask("woodcutter/choop_wood_finish"))
        // Order matters: firewood is collected after the finish animation and before walking to
        // point 2.
        pushCommand(CollectAction())
        pushCommand(CharacterScript.PauseTask(2))
        pushCommand(WalkTask(2))
        pushCommand(MoveTask(2, MoveTask.Mode.MOVE))
        pushCommand(ArriveTask())
        pushCommand(createLeaveTask())
        pushCommand(CompleteTask())
    }

    inner class CollectAction: Task() {
        override fun update(deltaTime: Float) {
            // showFirewood runs through the runAt callback, after start has set the collect
            // animation.
            runAt(0, deltaTime) { showFirewood(this@GrandpaWoodcutter) }
        }
        override fun getName(): String = animationName

        override fun start() {
            getAnimationTracks().setAnimation(0, "woodcutter/choop_wood_collect", false)
            // The pseudo-depth is the second coordinate of point 35 plus 1.
            grandpa.setPseudoZ(nav.getPoint(35).position.toArray()[1] + 1)
        }

        private val animationName = "collect"
    }

    override fun getWalkAnimation(walkAnim: String, z: Boolean): String? {
        if (walkAnim == "woodcutter/choop_wood_finish" || walkAnim == "woodcutter/choop_wood_collect") {
            return "rotation/0"
        }
        return super.getWalkAnimation(walkAnim, z)
    }

    private fun showFirewood(woodcutter: GrandpaWoodcutter) {
        woodcutter.props.attach(0, 2, "firewood", null, 0f, 1f, Vector2(0f), Vector2(-10f, -91f), 0.5f)
    }

    inner class SoundAnimation(private val animationName: String, private val soundName: String): AnimationTask(animationName) {
        override fun start() {
            val track = getAnimationTracks().setAnimation(0, animationName, false)
            // A null track means no listener and so no sound.
            track?.setListener { state, eventType, entry, event ->
                playSoundOnEvent(state, eventType, entry, event)
            }
        }

        private fun playSoundOnEvent(state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, event: String) {
            // Sound plays only for event type 5 carrying the name "snd".
            if (eventType == 5 && event == "snd") {
                soundPlayer.playSound(soundName)
            }
        }
    }
}
