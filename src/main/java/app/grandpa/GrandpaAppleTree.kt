/*
 * Runs grandpa's apple-tree mini scene. initSeasonActions fills the command queue with
 * TreeAnimAction and MegaShakeAction tasks, chosen by the current season and by random rolls. Each
 * task plays a walk animation on grandpa while the tree spine found by findSpineObject plays a
 * matching shake, and treeActor plays a seasonal variant when one exists. Each task then eases
 * grandpa toward nav node 8 and passes tryFinishIdle to updateUntil, which puts the tree back on
 * its idle loop once both animations are complete. A "rain" event replaces the queue with an
 * umbrella sequence, and onExit stops listening and hides treeActor.
 */
package app.grandpa

import config.AppConfig
import task.PlayAnimAction
import task.ResetAction
import task.Task
import task.WaitAction
import math.Vec2
import math.Vec3
import events.SequencerEvents
import scene.Scene
import script.spine.BackgroundLayer
import script.spine.SpineLayer
import skeleton.Actor
import color.ColorTransform
import kotlin.math.exp
import kotlin.reflect.KClass
import rs.lib.mp.spine.SpineObject

class GrandpaAppleTree : GrandpaBase("grandpa_apple_tree"), SequencerEvents.Listener {
	/**
	 * Built on the first read of layer, not when the scene is constructed.
	 */
	private val layerLazy: Lazy<SpineLayer> = lazy { TreeBackgroundLayer() }
	/**
	 * Indexed by action number after mapActionIndex, so 5 and 6 are only reached as the winter
	 * forms of actions 0 and 2.
	 */
	private val walkAnims = arrayOf("mini_scene/kick_the_apple_tree", "apple/shake_apple_tree", "apple/shake_apple_tree_mega", "apple/juggle apples", "mini_scene/look_in_the_sky", "mini_scene/kick_the_winter_tree", "mini_scene/shake_winter_tree_mega", "apple/collection", "apple/eat")
	/**
	 * Index 8 is the loop that tryFinishIdle restores after every shake.
	 */
	private val shakeAnims =
		arrayOf("kick_apple_tree", "shake_apple_tree", "shake_apple_tree_mega", "shake_apple_tree_mega2", "kick_autumn_tree", "shake_autumn_tree_mega", "kick_winter_tree", "shake_winter_tree_mega", "idle")
	/**
	 * Indexed by getVariantIndex for treeActor; index 2 is also the animation treeActor is created
	 * with.
	 */
	private val winterAnims = arrayOf("kick_winter_tree", "shake_autumn_tree_mega", "shake_winter_tree_mega")
	private val summerSeasons = listOf("summer")
	/**
	 * Null until initSeasonActions creates it, so every use goes through ?. and does nothing
	 * before then.
	 */
	private var treeActor: Actor? = null

	override val layer: SpineLayer
		get() = layerLazy.value

	override fun onStart() {
		finishOrWait()
	}

	override fun onExit() {
		landscapeContext.sounds.play("tree_shake")
		sequencer.removeListener(this)
		treeSpine?.setVisible(false)
	}


	// In winter the kick and the mega shake use their winter walk animations
	private fun mapActionIndex(i: Int): Int = when (i) {
		0 -> if (landscapeView.landscape.season.name == "winter") 5 else i
		2 -> if (landscapeView.landscape.season.name == "winter") 6 else i
		else -> i
	}

	/**
	 * Only called with actions 0 to 2. For example, action 0 in autumn gives 4 (kick_autumn_tree),
	 * action 2 in winter gives 7 (shake_winter_tree_mega), and summer keeps the index unchanged.
	 */
	private fun mapAnimIndexForSeason(i: Int): Int = when (i) {
		0 -> when (landscapeView.landscape.season.name) {
			"autumn" -> 4
			"winter" -> 6
			else -> i
		}

		else -> if (i in 2..<4) {
			when (landscapeView.landscape.season.name) {
				"autumn" -> 5
				"winter" -> 7
				else -> i
			}
		} else {
			i
		}
	}

	/**
	 * Returns -1 when treeActor should play nothing. For example, autumn action 2 gives 1
	 * (shake_autumn_tree_mega), while autumn actions 0 and 1 give -1.
	 */
	private fun getVariantIndex(i: Int): Int = when (i) {
		0 -> when (landscapeView.landscape.season.name) {
			"winter" -> 0
			else -> -1
		}

		1 -> when (landscapeView.landscape.season.name) {
			"winter" -> 0
			else -> -1
		}

		else -> when (i) {
			in 2..3 -> {
				when (landscapeView.landscape.season.name) {
					"autumn" -> 1
					"winter" -> 2
					else -> -1
				}
			}

			else -> -1
		}
	}

	override fun initSeasonActions() {
		startUmbrellaAnimation()
		treeActor = create("tree_add", winterAnims[2], 1f)
		val kickCount = random.nextInt(1, 3)
		// The range is inclusive, so the loop runs kickCount + 1 times, and each pass may also
		// queue action 4.
		for (i in 0..kickCount) {
			pushCommand(TreeAnimAction(0))
			// Action 4 gets no sound listener, and because it is 3 or more it leaves the tree
			// spine alone.
			if (random.nextBoolean()) pushCommand(TreeAnimAction(4))
		}
		if (landscapeView.landscape.season.name == "winter") {
			// Winter puts a zero color transform on both apple slots of the tree spine, then
			// queues plain shakes followed by one action 2, which mapActionIndex turns into walk
			// 6.
			findSpineObject().setSlotColorTransform("apple_1", ColorTransform.of(0f))
			findSpineObject().setSlotColorTransform("apple_2", ColorTransform.of(0f))
			val repeats = random.nextInt(1, 3)
			for (i in 0..repeats) {
				pushCommand(TreeAnimAction(1))
			}
			pushCommand(TreeAnimAction(2))
		} else if (landscapeView.landscape.season.name in listOf("spring", "naked")) {
			findSpineObject().setSlotColorTransform("apple_1", ColorTransform.of(0f))
			findSpineObject().setSlotColorTransform("apple_2", ColorTransform.of(0f))
		} else {
			// Seasons other than winter, spring and naked reach this branch.
			val shakeCount = random.nextInt(3, 6)
			for (i in 0..shakeCount) {
				val roll = random.nextInt(3)
				// A roll of 0 (plain shake) survives only in summer; elsewhere it becomes 1, so
				// those seasons queue only action 2 or MegaShakeAction.
				when (if (roll == 0 && landscapeView.landscape.season.name !in summerSeasons) 1 else roll) {
					0 -> pushCommand(TreeAnimAction(1))
					1 -> pushCommand(TreeAnimAction(2))
					2 -> pushCommand(MegaShakeAction())
				}
			}
			if (landscapeView.landscape.season.name in summerSeasons) {
				// Summer ends with collection (7), then juggle (3) or eat (8).
				pushCommand(TreeAnimAction(7))
				if (random.nextBoolean()) {
					pushCommand(TreeAnimAction(3))
				} else {
					pushCommand(TreeAnimAction(8))
				}
			}
		}
		// Registering for "rain" is what routes rain events into onEvent.
		sequencer.post(SequencerEvents.SequencerEvent("tree_shake", this, sticky = true))
		sequencer.addListener("rain", this)
	}

	override fun resolveWalkAnim(walkAnim: String, randomed: Boolean): String? {
		if (walkAnims.contains(walkAnim)) {
			// For any of this scene's walk animations the result is "rotation/0" when randomed and
			// null otherwise; other names go to the base class.
			return if (randomed) "rotation/0" else null
		}
		return super.resolveWalkAnim(walkAnim, randomed)
	}

	override fun getTransitionDuration(cur: String, next: String): Float {
		return when (next) {
			// Juggle and eat start with no blend from the previous animation.
			walkAnims[3], walkAnims[8] -> 0f
			else -> super.getTransitionDuration(cur, next)
		}
	}

	private val treeSpine: SpineObject?
		get() = treeActor?.spineObject

	inner class TreeAnimAction(private val action: Int) : Task() {
		override val actionName = "action($action)"

		override fun startAction() {
			movement.speed.set(Vec2(0f))

			// For example, action 0 in winter becomes 5, which plays kick_the_winter_tree and gets
			// the kick.ogg listener.
			val actionIndex = mapActionIndex(action)

			val trackEntry = animationTracks.play(0, walkAnims[actionIndex], false)
			// Sounds are played on the spine event "snd"
			when (actionIndex) {
				// Every listener reacts only to type 5 events named "snd"; indices 3, 4, 7 and 8
				// get no listener.
				1 -> trackEntry?.setListener { _, type, _, eventName ->
					if (type == 5 && eventName == "snd") {
						val sound = soundPlayer.loadSound("treeshake.ogg")
						soundPlayer.playSound(sound)
					}
				}

				// 6 is included because mapActionIndex turns action 2 into 6 in winter, and it
				// should keep the shake sound.
				2, 6 -> trackEntry?.setListener { _, type, _, eventName ->
					if (type == 5 && eventName == "snd") {
						val sound = soundPlayer.loadSound("treeshake2.ogg")
						soundPlayer.playSound(sound)
					}
				}

				5, 0 -> trackEntry?.setListener { _, type, _, eventName ->
					if (type == 5 && eventName == "snd") {
						val sound = soundPlayer.loadSound("kick.ogg")
						soundPlayer.playSound(sound)
					}
				}
			}
			// The tree spine uses the raw action, not actionIndex, and only actions 0 to 2 shake
			// it.
			if (action < 3) {
				val animIndex = mapAnimIndexForSeason(action)
				val shakeEntry = findSpineObject().setAnimation(0, shakeAnims[animIndex], false, false)
				shakeEntry.setTimeScale(AppConfig.timeScale)
				shakeEntry.setListener { _, type, _, eventName ->
					if (type == 5 && eventName == "snd") {
						val sound = soundPlayer.loadSound("kick2.ogg")
						soundPlayer.playSound(sound)
					}
				}

				// treeActor is shown and matched to grandpa's scale only when a variant exists.
				val winterInd = getVariantIndex(action)
				if (winterInd >= 0) {
					treeActor?.setVisible(true)
					treeActor?.setScale(actor.scale)
					treeSpine?.setAnimation(0, winterAnims[winterInd], false, false)
				}
			}
		}

		// Switches the tree back to its idle loop once the actor and the tree are done
		private fun tryFinishIdle(): Boolean {
			val entry = spineActor.trackEntries[0]
			val shakeEntry = findSpineObject().state.getCurrent(0)
			// A null track entry counts as finished, so an empty track never blocks the switch to
			// idle.
			if (entry != null && !entry.isComplete || shakeEntry != null && !shakeEntry.isComplete) {
				return false
			}
			findSpineObject()
				.setAnimation(0, shakeAnims[8], true, false)
				.setTimeScale(AppConfig.timeScale)
			return true
		}


		override fun updateAction(dt: Float) {
			// Each call shrinks the remaining gap by exp(-2·dt); at dt = 0.5 a 10-unit gap becomes
			// about 3.68. Z aims at endLoc[1] - 1.
			val endLoc = nav.node(8).position
			// Ease the actor towards node 8 and damp its speed
			actor.setWorldX(endLoc[0] + (actor.getWorldX() - endLoc[0]) * exp(-dt * 2f))
			actor.setWorldZ(endLoc[1] - 1f + (actor.getWorldZ() - (endLoc[1] - 1f)) * exp(-dt * 2f))

			val speed = movement.speed
			// The 0.7 factor is applied once per call, whatever dt is.
			movement.speed = Vec3(speed[0] * 0.7f, speed[1] * 0.7f, speed[2] * 0.7f)
			updateUntil(dt) { tryFinishIdle() }

			// treeActor follows grandpa, offset by -1 in Z.
			treeActor?.setWorldX(actor.getWorldX())
			treeActor?.setWorldY(actor.getWorldY())
			treeActor?.setWorldZ(actor.getWorldZ() - 1f)
		}

	}

	private fun findSpineObject(): SpineObject {
		// Reaches the "tree_spn" child, a different actor from treeActor; the cast throws if that
		// child is missing or is not an Actor.
		return findTreeActor().spineObject
	}

	private inner class TreeBackgroundLayer : BackgroundLayer() {
		init {
			// Depth, vertical offset and layer index place the tree background for this scene.
			this.depth = 8
			this.offsetY = -1f
			this.layerIndex = 1
		}

		override val ownerScene: Scene
			get() = this@GrandpaAppleTree
	}

	private fun findTreeActor(): Actor {
		return container.getChildByName("tree_spn") as Actor
	}

	inner class MegaShakeAction : Task() {
		override val actionName = "shakeMega2"

		override fun startAction() {
			movement.speed.set(Vec2(0f))
			// Works like TreeAnimAction(2), except for the tree shake chosen below and a fixed
			// treeshake2.ogg listener.
			val actionIndex = mapActionIndex(2)
			val trackEntry = animationTracks.play(0, walkAnims[actionIndex], false)
			trackEntry?.setListener { _, type, _, eventName ->
				if (type == 5 && eventName == "snd") {
					val sound = soundPlayer.loadSound("treeshake2.ogg")
					soundPlayer.playSound(sound)
				}
			}

			// Outside autumn and winter this uses 3 (shake_apple_tree_mega2), where
			// TreeAnimAction(2) would use 2.
			val shakeIndex = when (landscapeView.landscape.season.name) {
				"autumn" -> 5
				"winter" -> 7
				else -> 3
			}

			val shakeEntry = findSpineObject().setAnimation(0, shakeAnims[shakeIndex], false, false)
			shakeEntry.setTimeScale(AppConfig.timeScale)
			shakeEntry.setListener { _, type, _, eventName ->
				if (type == 5 && eventName == "snd") {
					val sound = soundPlayer.loadSound("kick2.ogg")
					soundPlayer.playSound(sound)
				}
			}

			val winterInd = getVariantIndex(2)
			if (winterInd >= 0) {
				treeActor?.setVisible(true)
				treeActor?.setScale(actor.scale)
				treeSpine?.setAnimation(0, winterAnims[winterInd], false, false)
			}
		}

		// Switches the tree back to its idle loop once the actor and the tree are done
		private fun tryFinishIdle(): Boolean {
			val entry = spineActor.trackEntries[0]
			val shakeEntry = findSpineObject().state.getCurrent(0)
			if (entry != null && !entry.isComplete || shakeEntry != null && !shakeEntry.isComplete) {
				return false
			}
			findSpineObject()
				.setAnimation(0, shakeAnims[8], true, false)
				.setTimeScale(AppConfig.timeScale)
			return true
		}


		/**
		 * Same easing, damping and tree-following as TreeAnimAction.updateAction.
		 */
		override fun updateAction(dt: Float) {
			val endLoc = nav.node(8).position
			// Ease the actor towards node 8 and damp its speed
			actor.setWorldX(endLoc[0] + (actor.getWorldX() - endLoc[0]) * exp(-dt * 2f))
			actor.setWorldZ(endLoc[1] - 1f + (actor.getWorldZ() - (endLoc[1] - 1f)) * exp(-dt * 2f))

			val speed = movement.speed
			movement.speed = Vec3(speed[0] * 0.7f, speed[1] * 0.7f, speed[2] * 0.7f)
			updateUntil(dt) { tryFinishIdle() }

			treeActor?.setWorldX(actor.getWorldX())
			treeActor?.setWorldY(actor.getWorldY())
			treeActor?.setWorldZ(actor.getWorldZ() - 1f)
		}

	}

	fun onRainEvent(event: SequencerEvents.SequencerEvent) {
		if (event.name == "rain") {
			// While a rain reaction or reset is already running, a new rain event is ignored, so
			// the umbrella sequence is not restarted.
			if (commandQueue.current !in listOf<KClass<*>>(GrandpaActor.RainReaction::class, ResetAction::class)) {
				// The queued tree actions are dropped; ResetAction is queued last.
				commandQueue.clear()
				pushCommand(UmbrellaOpenAction())
				pushCommand(PlayAnimAction(2))
				pushCommand(UmbrellaCloseAction())
				pushCommand(WaitAction())
				pushCommand(createRainAction())
				pushCommand(ResetAction())
			}
		}
	}

	override fun onEvent(e: Any) {
		// Only SequencerEvent instances are accepted, since the cast throws on anything else;
		// onRainEvent then ignores any name other than "rain".
		onRainEvent(e as SequencerEvents.SequencerEvent)
	}

	companion object
}
