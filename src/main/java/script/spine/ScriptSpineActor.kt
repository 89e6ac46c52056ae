/*
 * Drives a scripted Spine skeleton actor in the village landscape. Once the actor is assigned, the
 * nav graph is resolved from the landscape. Each tick advances scaled time, runs the root script's
 * command queue, samples a debug trail, syncs paired track times and checks approach radii. Work
 * is queued as tasks through run, add and addNext. Transition and directional-animation helpers
 * choose clip names and blend timing. AI interactions are attached with injectAI and detached with
 * extractAI, and finish or cancel empties and disposes the command queue.
 */
package script.spine

import action.ActionQueue
import app.util.StringUtils
import config.AppConfig
import config.Clock
import interaction.Interaction
import landscape.LandscapeView
import log.Log
import math.Color
import math.Vec2
import math.Vec3
import nav.Nav
import render.RenderService
import repeat.RepeatScript
import rs.core.info
import rs.core.severe
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.gl.actor.Actor2dEvent
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Polyline
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import scene.SceneBuilder
import script.Script
import skeleton.Actor
import skeleton.AnimationOptions
import task.CallbackTask
import task.DelayTask
import task.FinishTask
import task.MoveToTask
import task.PlayAnimationBlendlessTask
import task.PlayAnimationTask
import task.RunScriptTask
import task.Task
import world.LandscapeConfig
import world.WorldService
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * The base class passes null to ActorScript, so the actor must be assigned through the overridden
 * actor property before nav or any spine accessor is used.
 */
abstract class ScriptSpineActor(id: String) : ActorScript(null) {
	val scriptId: String = id
	open val wrappedScript: RepeatSpec? = null

	var startAnimation: String? = null

	var endAnimation: String? = null

	var flags: UInt = 0u

	var busy: Boolean = false

	/**
	 * Scripted time in milliseconds, advanced in doTick by the raw delta times the current global
	 * time speed.
	 */
	var timeMs: Long = 0L
    private set

	val timeSec: Float
    get() = timeMs / 1000.0f

	/**
	 * Set only by the actor setter, so reading it before an actor is assigned throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var nav: Nav
    protected set

	var waiting: Boolean = false

	/**
	 * True only while playTransition's non-blended setAnimation call runs, and getTransitionDelay
	 * returns 0 during that time.
	 */
	protected var silent: Boolean = false

	private var sampleTimer: Long = 0L

	var debugEnabled: Boolean = false

	/**
	 * Only a changed value is stored, and a new non-null interaction that has not started is
	 * started at once, so injectAI also starts it.
	 */
	protected var interaction: Interaction<*, *>? = null
    set(value) {
        if (field != value) {
        field = value
        if (value != null && !value.isStarted()) value.start()
        }
    }

	/**
	 * Counts think calls within the current wall-clock second tracked by lastThinkSecond, and
	 * limitThinkCycles reads and resets it.
	 */
	private var thinkCount: Long = 0L

	private var lastThinkSecond: Long = 0L

	var frozen: Boolean = false
    set(value) {
        if (field == value) return
	field = value
    }

	private val enabled: Boolean = true

	/**
	 * Read once at construction, unlike timeMs, which reads the current speed on every tick, and
	 * used as a divisor in remainingDistance.
	 */
	val scale: Float = AppConfig.time.getSpeed()

	protected val unitScale: Float = 1.0f

	/**
	 * Seeded on first use with the clock plus this object's hash, so instances created at the same
	 * moment still get different sequences.
	 */
	protected val random: Random by lazy { Random(Clock.now() + this.hashCode()) }

	val listeners: MutableSet<Any> = LinkedHashSet<Any>()

	open var speed: Float = 100f

	private val navLazy: Nav by lazy {
	this.nav
		.subset(listOf(
		9,
		34,
		2,
		3,
		))
	}

	var autoFinish: Boolean = true

	/**
	 * Holds at most 30 sampled world positions, oldest first, and feeds the debug trace polyline.
	 */
	private val positionHistory: MutableList<Vec2> = mutableListOf()

	// The debug trace line is the container child named "<actor name>_trace", if there is one.
	private val trace: Polyline? by lazy {
	val container = this.container
	val nameHash = StringUtils.hashString(this.actor.name + "_trace")
	var found: DisplayObject? = null
	for (child in container.children) {
		if (child.nameHash == nameHash) {
			found = child
			break
		}
	}
	found as? Polyline
	}

	val offset: Vec2 = Vec2(0f)

	/**
	 * Each pair links a track entry to a follower whose trackTime is copied from the first entry
	 * while it is the current track 0 entry; onStateChanged clears the list.
	 */
	val trackEntries: ArrayList<Pair<SpineTrackEntry, SpineTrackEntry>> = ArrayList()

	private val approachList: MutableList<ApproachData> = mutableListOf<ApproachData>()

	/**
	 * Approach watch data: cachedActor is resolved lazily by name hash, dist is the trigger radius
	 * in world units, and isInside makes each entry into the radius count once.
	 */
	data class ApproachData(
	val actorName: String,
	var cachedActor: Actor? = null,
	val dist: Float,
	var approachCount: Int = 0,
	var isInside: Boolean = false,
	)

	var pendingCallback: ((Boolean) -> Unit)? = null
    private set

	val commandQueue: CommandQueue by lazy { CommandQueue(this) }

	val movement: Movement by lazy { Movement(this) }

	val scriptSupport: ScriptSupport by lazy { ScriptSupport(this) }

	open val animationTracks: AnimationTracks by lazy { AnimationTracks(this) }

	val container: Container by lazy { getVillageArena().getContainer() }

	protected val renderService: RenderService by lazy { villageLandscape.context.getRenderService() }

	protected val landscapeConfig: LandscapeConfig by lazy { villageLandscape.context.getLandscapeConfig() }

	private val worldService: WorldService by lazy { villageLandscape.context.getWorldService() }

	protected val worldName: String by lazy { villageLandscape.context.getWorldService().getName() }

	/**
	 * Setting the actor also replaces nav with the nav of the landscape's arena; a non-Actor value
	 * or a landscape that is not a VillageLandscape throws ClassCastException.
	 */
	override var actor: Actor2d
    get() = super.actor
    set(value) {
        super.actor = value
        val landscape = (value as Actor).landscape
        nav = (landscape as VillageLandscape).getArena().getNav()
    }

	val spineObject: SpineObject
    get() = actor.content as SpineObject

	val spineActor: Actor
    get() = actor as Actor

	val landscapeView: LandscapeView
    get() = spineActor.landscapeView

	val villageLandscape: VillageLandscape
    get() = landscapeView.getLandscape() as VillageLandscape

	/**
	 * Walks parent links up to the outermost script, and remainingDistance uses that script's
	 * command queue because only the root ticks its queue.
	 */
	private fun findRootActor(): ScriptSpineActor {
        var result: ScriptSpineActor = this
        while (result.parent != null) {
        result = result.parent as ScriptSpineActor
        }
        return result
    }

	val actionQueue: ActionQueue
    get() = this.getVillageArena().getActionQueue()

	val sceneBuilder: SceneBuilder
    get() = this.getVillageArena().getSceneBuilder()

	/**
	 * Builds the gait-specific clip names plus "stand" and "rotation/0", which are included
	 * whatever the prefix is.
	 */
	private fun buildAnimationNames(prefix: String): Set<String> {
		return setOf(
		"${prefix}/turn",
		"${prefix}/start",
		"${prefix}/stop",
		"${prefix}/end",
		"${prefix}/finish",
		"${prefix}/stay",
		"stand",
		"${prefix}/default",
		"${prefix}/0",
		"rotation/0",
		)
	}

	/**
	 * A child that completes normally also ends this script when the actor is set to finish with
	 * its sub-script, while a cancelled child never does.
	 */
	override fun onChildFinish(subScript: Script<*>) {
		super.onChildFinish(subScript)
		if (!subScript.isCancelled && this.spineActor.isFinishWithSubScript()) {
			this.finish()
		}
	}

	/**
	 * The onInit hook runs before the "appear" action is queued on the arena, so subclasses can
	 * prepare state first.
	 */
	override fun doInit() {
		super.doInit()
		this.onInit()
		this.actionQueue.add(ActionQueue.Action("appear", this))
	}

	/**
	 * Cancelling also cancels the parent chain and the current task and clears the queue, so
	 * finishOrWait normally finishes immediately.
	 */
	override fun cancel() {
		super.cancel()
		resetPlayback()
		finishOrWait()
	}

	/**
	 * With dist 5, an actor at offset (3, 4) gives d2 = 25 and r2 = 25, so it counts as inside.
	 * onApproached fires only on the transition from outside to inside, approachCount rises after
	 * the hook returns, and leaving resets isInside so a later re-entry fires again. Actors that
	 * are missing or not yet loaded are skipped without changing isInside.
	 */
	private fun updateApproaches() {
		for (data in approachList) {
			if (data.cachedActor == null) {
				val nameHash = StringUtils.hashString(data.actorName)
				var found: DisplayObject? = null
				for (child in container.children) {
					if (child.nameHash == nameHash) {
						found = child
						break
					}
				}
				data.cachedActor = found as? Actor
			}
			val other = data.cachedActor ?: continue
			if (!other.getSpineObject().isLoaded()) continue

			val delta = Vec2(other.worldX, other.worldZ).minus(worldPosOffset())
			val d2 = delta.v[0] * delta.v[0] + delta.v[1] * delta.v[1]
			val r2 = data.dist * data.dist

			if (d2 <= r2) {
				if (!data.isInside) {
					data.isInside = true
					onApproached(data)
					data.approachCount++
				}
			} else {
				data.isInside = false
			}
		}
	}

	protected open fun onApproached(data: ApproachData) {
	}

	/**
	 * Removes the direction listener added in doStart and detaches listeners from all track
	 * entries so finished scripts no longer receive callbacks.
	 */
	override fun doFinish() {
		super.doFinish()
		info("[${this.landscapeView.getInfo().id}] finish script: $scriptId for ${spineActor.name}")
		spineActor.onDirectionChange.remove(::onActorDirectionChange)

		for (entry in spineActor.getTrackEntries()) {
			entry?.removeListener()
		}

		approachList.clear()
		trace?.clear()
	}

	/**
	 * Registers the exit handler, which finish removes, and applies the start and end animation
	 * overrides. It also clears any move target, resets time scale to 1 and pushes the current
	 * direction to the skeleton before listening for direction changes.
	 */
	override fun doStart() {
		super.doStart()
		spineActor.onExit.add(::onExited)

		startAnimation?.let { spineActor.setStartAnimation(it) }
		endAnimation?.let { spineActor.setEndAnimation(it) }

		spineActor.setMoveTarget(null)
		spineActor.setTimeScale(1f)
		setDirectionAndUpdate(actor.direction)
		actor.onDirectionChange.add(::onActorDirectionChange)
	}

	/**
	 * Runs when the actor exits; prepareThink is always called, but the script only finishes when
	 * autoFinish is set.
	 */
	private fun endThinkingCycle() {
		prepareThink()
		if (autoFinish) finish()
	}

	private fun onExited(event: Actor2dEvent) {
		endThinkingCycle()
	}

	/**
	 * The disposed or unloaded check records diagnostic fields in the log and then throws, so
	 * nothing below runs for an unusable skeleton. A frozen script still gets super.doTick and
	 * scripted time but skips every step below. Only the root script ticks the command queue, so
	 * child scripts rely on their parent.
	 */
	override fun doTick(dt: Long) {
		val dtSec = dt.toFloat() / 1000.0f
		timeMs += (dt.toFloat() * AppConfig.time.getSpeed()).toLong()

		if (actor.isDisposed || !spineObject.isLoaded() || spineObject.getHandle() == -1) {
			Log.putBoolean("actor.isDisposed", actor.isDisposed)
			Log.putBoolean("actor.isOnStage", actor.isOnStage)
			Log.putBoolean("obj.isLoaded", spineObject.isLoaded())
			Log.putBoolean("obj.isDisposed", spineObject.isDisposed)
			Log.putString("obj.path", spineObject.getPath())
			Log.putString("obj.skelHash", spineObject.getSkelHash())
			Log.putInt("obj.handle", spineObject.getHandle())
			Log.putString("name", actor.name)
			Log.putString("script.id", scriptId)
			error("actor is disposed or obj is NOT loaded")
		}

		super.doTick(dt)

		if (frozen) return

		spineActor.beforeTick()

		if (parent == null) {
			commandQueue.tick(dtSec)
		}

		// Samples every 200 ms of raw time while a trace exists, keeping 30 points. Alpha is
		// sqrt(i / size), so with 30 points the oldest is fully transparent, i = 15 gives about
		// 0.71 and the newest points are nearly opaque.
		sampleTimer += dt
		trace?.let { tr ->
			if (sampleTimer >= 200L) {
				positionHistory.add(worldPosOffset())
				if (positionHistory.size > 30) {
					positionHistory.removeFirst()
				}

				sampleTimer = 0L
				val poly = Array(positionHistory.size) { i ->
					val p = positionHistory[i]
					val projector = villageLandscape.projector
					Vec2(projector.toScreenX(p.v[0], p.v[1]), projector.toScreenY(0f, p.v[1]))
				}
				tr.setPoints(poly)
				tr.setColors(
					Array(positionHistory.size) { i ->
						val a = sqrt((i.toFloat() / positionHistory.size).toDouble()).toFloat()
						Color(1f, 0.5f, 0f, a)
					}
				)
			}
		}

		spineObject.state.getCurrent(0)?.let { cur ->
			for (pair in trackEntries) {
				if (pair.first == cur) {
					pair.second.trackTime = pair.first.trackTime
				}
			}
		}
		updateApproaches()
		spineActor.afterTick()
	}

	/**
	 * Resets animations only if this script overrode a start or end clip. It clears the actor's
	 * active-script state only when the actor still points at this script, so a replaced script
	 * does not deactivate its successor.
	 */
	override fun finish() {
		super.finish()
		spineActor.onExit.remove(::onExited)
		if (endAnimation != null || startAnimation != null) {
			spineActor.resetAnimations()
		}
		commandQueue.cancel()
		commandQueue.dispose()
		if (spineActor.script == this) {
			info("finish for ${spineActor.name}, this=$this, isCancelled=$isCancelled")
			spineActor.setScriptActive(false)
		}
	}

	/**
	 * World position on the ground plane, as (worldX, worldZ), minus offset; used for approach
	 * tests, the trace and remaining distance.
	 */
	fun worldPosOffset(): Vec2 {
		return Vec2(actor.worldX, actor.worldZ).minus(offset)
	}

	/**
	 * A depth below 1e-6 is logged, clamped and written back into the caller's vector before
	 * projection.
	 */
	fun toImageSpace(posWS: Vec2): Vec2 {
		if (posWS.v[1] < 1.0E-6f) {
			severe("${actor.name}.toImageSpace() z is too small: ${posWS.v[1]}. worldZ=${actor.worldZ}")
			posWS.v[1] = 1.0E-6f
		}
		return landscapeView.getCamera().project(Vec3(posWS.v[0], 0.0f, posWS.v[1]))
	}

	fun toImageSpace(posWS: Vec3): Vec2 {
		if (posWS.v[2] < 1.0E-6f) {
			severe("${actor.name}.toImageSpace() z is too small: ${posWS.v[2]}. worldZ=${actor.worldZ}")
			posWS.v[2] = 1.0E-6f
		}
		return landscapeView.getCamera().project(posWS)
	}

	/**
	 * Takes depth from the camera for the image y and then unprojects x and y at that depth.
	 */
	fun toWorldSpace(posIS: Vec2): Vec3 {
		return toWorldSpaceAtHeight(posIS, landscapeView.getCamera().getDepth(posIS.v[1]))
	}

	fun toWorldSpaceAtHeight(posIS: Vec2, height: Float): Vec3 {
		return Vec3(
		landscapeView.getCamera().unprojectX(posIS.v[0], height),
		landscapeView.getCamera().unprojectY(posIS.v[1], height),
		height
		)
	}

	/**
	 * Returns the image-space offset from srcWS to dstWS, not a world-space vector.
	 */
	fun worldSpaceForIS(srcWS: Vec2, dstWS: Vec2): Vec2 {
		return toImageSpace(dstWS).minus(toImageSpace(srcWS))
	}

	open fun onDirectionSet(updateSpineDirection: Boolean) {
	}

	fun getActorDirection(): Int {
		return spineActor.getDirection()
	}

	protected fun addApproach(data: ApproachData) {
		approachList.add(data)
	}

	protected open fun beforeFinish() {
	}

	open fun onInit() {
	}

	protected open fun onAIInterrupted() {
	}

	open fun onEvent(id: Int) {
	}

	open fun getPriority(): Float {
		return 0.0f
	}

	/**
	 * Compares the given function with the stored callback by equality, and detaches the AI only
	 * when they match.
	 */
	fun extractAIIfMatches(func: (Boolean) -> Unit): Boolean {
		if (pendingCallback == func) {
			extractAI()
			return true
		}
		return false
	}

	/**
	 * Throws IllegalStateException when no interaction is attached. An interaction that has not
	 * completed first triggers onAIInterrupted, and then both the callback and the interaction are
	 * cleared.
	 */
	fun extractAI() {
		if (AppConfig.isDebug) {
			if (this.debugEnabled || spineActor.isDebugged()) {
				info("=== ${actor.name}: extractAI")
			}
		}
		val current = checkNotNull(interaction)
		if (!current.isCompleted()) {
			onAIInterrupted()
		}
		pendingCallback = null
		interaction = null
	}

	fun injectAI(interaction: Interaction<ScriptSpineActor, *>, func: (Boolean) -> Unit) {
		if (AppConfig.isDebug) {
			if (this.debugEnabled || spineActor.isDebugged()) {
				info("=== ${actor.name}: injectAI")
			}
		}
		this.interaction = interaction
		pendingCallback = func
	}

	fun setDirectionAndUpdate(value: Int) {
		spineActor.setDirection(value)
	}

	fun loadSkeleton(skeletonName: String, defAnimation: String, scale: Float, onLoaded: (Actor) -> Unit = {}): Actor {
		val name = requireNotNull(actor.name)
		return loadSkeletonWithAtlas(name, skeletonName, defAnimation, scale, onLoaded)
	}

	protected fun loadSkeletonWithAtlas(atlasName: String, skeletonName: String, defAnimation: String, scale: Float, onLoaded: (Actor) -> Unit): Actor {
		return getVillageArena().getSkeletonLoader().load(checkNotNull(actor.name), skeletonName, atlasName, defAnimation, scale, onLoaded)
	}

	fun getVillageArena(): VillageArena {
		return villageLandscape.getArena()
	}

	/**
	 * Unlike setPositionToNode, this stops current movement before placing the actor at the node
	 * position plus the offset.
	 */
	protected fun spawn(nodeId: Int, offX: Float = 0.0f, offY: Float = 0.0f) {
		stopMovement()
		val pos = nav.getNode(nodeId).getPosition()
		actor.worldX = pos.v[0] + offX
		actor.worldZ = pos.v[1] + offY
	}

	protected fun spawnAt(nodeId: Int, offset: Vec2) {
		spawn(nodeId, offset.v[0], offset.v[1])
	}

	fun stopMovement() {
		spineActor.stopMoving()
	}

	protected open fun moveAnimationNames(): Set<String> {
		return buildAnimationNames("walk") + buildAnimationNames("run")
	}

	protected fun moveTo(x: Float, y: Float) {
		stopMovement()
		actor.worldX = x
		actor.worldZ = y
	}

	protected fun moveTo(worldPos: Vec2) {
		moveTo(worldPos.v[0], worldPos.v[1])
	}

	/**
	 * Estimates remaining move time from the root queue, and returns 0 unless the current task is
	 * a MoveToTask. A mode speed of zero falls back to half the default speed, multiplied by 1.35
	 * under inertia. For example, a distance of 10 with world scale 1, scale 1 and mode speed 2
	 * gives 5.
	 */
	val remainingDistance: Float
    get() {
        val root = this.findRootActor()
        val current = root.commandQueue.getCurrent() as? MoveToTask ?: return 0.0f
        val task = root.commandQueue.find(MoveToTask::class) as MoveToTask? ?: current
        val p = task.getTargetPos(this).minus(worldPosOffset())
        val d = sqrt(p.v[0] * p.v[0] + p.v[1] * p.v[1])
        var modeSpeed = movement.getMode().getSpeed()
        if (abs(modeSpeed - 0.0f) < 1.0E-6f) {
            val base = spineActor.getDefaultSpeed()
            modeSpeed = base * 0.5f
            if (movement.getMoveMode() == Actor.MoveMode.INERTIA) {
                modeSpeed *= 1.35f
            }
        }
        if (abs(modeSpeed - 0.0f) < 1.0E-6f) {
            return 0.0f
        }
        return d / (spineActor.getWorldScale() * scale * modeSpeed)
    }

	fun startWalking() {
		spineActor.setGait("walk")
		speed = spineActor.getWalkSpeed()
	}

	fun startRunning() {
		spineActor.setGait("run")
		speed = spineActor.getRunSpeed()
	}

	/**
	 * Counts as running only while a MoveToTask is current and the gait is "run".
	 */
	fun isRunning(): Boolean {
		return commandQueue.getCurrentType() == MoveToTask::class && spineActor.getGait() == "run"
	}

	/**
	 * Penalty is a smoothstep of an elliptical falloff. At (-1000, 650), x = y = 0 and base = 1,
	 * which gives 1 * (3 - 2) * 25 = 25. Anywhere outside the ellipse, base is 0 and the penalty
	 * is 0.
	 */
	fun getPenaltyAt(pos: Vec2): Float {
		val x = (pos.v[0] + 1000.0f) / 530.0f
		val y = (pos.v[1] - 650.0f) / 125.0f
		val base = max(1.0f - x * x - y * y, 0.0f)
		return base * base * (3.0f - base * 2.0f) * 25.0f
	}

	fun setPositionToNode(node: Int, offX: Float = 0.0f, offY: Float = 0.0f) {
		val pos = nav.getNode(node).getPosition()
		actor.worldX = pos.v[0] + offX
		actor.worldZ = pos.v[1] + offY
	}

	/**
	 * The callback is skipped if the script is no longer active when the delay ends or if the
	 * delay task was cancelled.
	 */
	fun callAfterDelay(ms: Long, callback: () -> Unit) {
		val delayTask = DelayTask(ms)
		delayTask.getOnFinish().subscribe { finished ->
			if (!isActive) return@subscribe
			if (!finished.isCancelled()) callback()
		}
		commandQueue.add(delayTask)
	}

	fun enqueueDelay(ms: Long) {
		commandQueue.add(DelayTask(ms))
	}

	fun enqueueCallback(callback: (Boolean) -> Unit) {
		commandQueue.add(CallbackTask(callback))
	}

	fun insertCallback(callback: (Boolean) -> Unit) {
		insertCommand(CallbackTask(callback))
	}

	fun addPlayAnimation(name: String, skipIfMissing: Boolean = false, waitForTrackCompletion: Boolean = false) {
		commandQueue.add(PlayAnimationTask(name, skipIfMissing, waitForTrackCompletion))
	}

	fun addPlayAnimationBlendless(name: String, skipIfMissing: Boolean = false, waitForTrackCompletion: Boolean = false) {
		commandQueue.add(PlayAnimationBlendlessTask(name, skipIfMissing, waitForTrackCompletion))
	}

	/**
	 * The actor is assigned first so the script gets nav. A script with wrappedScript set is
	 * replaced by a RepeatScript that copies its flags.
	 */
	fun goAndRunScript(script: ScriptSpineActor, callback: ((Boolean) -> Unit)? = null) {
		script.actor = actor
		val resolved: ScriptSpineActor = script.wrappedScript?.let { repeatScript ->
			RepeatScript(repeatScript).also { it.flags = script.flags }
		} ?: script
		run(resolved, callback)
	}

	/**
	 * Goes through enqueueCommand, so the queue must be empty or check throws, and the queue is
	 * started at once.
	 */
	fun run(script: Script<*>, callback: ((Boolean) -> Unit)? = null) {
		enqueueCommand(RunScriptTask(script, callback))
	}

	/**
	 * Appends to the end without starting the queue, unlike run.
	 */
	fun add(script: Script<*>, callback: ((Boolean) -> Unit)? = null) {
		pushCommand(RunScriptTask(script, callback))
	}

	fun addNext(script: Script<*>, callback: ((Boolean) -> Unit)? = null) {
		insertCommand(RunScriptTask(script, callback))
	}

	fun enqueueCommand(cmd: Task) {
		check(commandQueue.isEmpty())
		commandQueue.add(cmd)
		commandQueue.start()
	}

	fun pushCommand(cmd: Task) {
		commandQueue.add(cmd)
	}

	fun insertCommand(cmd: Task) {
		commandQueue.addFirst(cmd)
	}

	/**
	 * Parents are asked first, recursively up the chain. The first result other than PASS wins,
	 * and otherwise this script's rejectActivity decides, which is REJECT by default.
	 */
	fun dispatchActivity(activity: String): ActivityResult {
		(parent as? ScriptSpineActor)?.let {
			val result = it.dispatchActivity(activity)
			if (result != ActivityResult.PASS) return result
		}
		return rejectActivity(activity)
	}

	protected open fun rejectActivity(activityId: String): ActivityResult {
		return ActivityResult.REJECT
	}

	fun resetPlayback() {
		(parent as? ScriptSpineActor)?.cancel()
		commandQueue.getCurrent().cancel()
		commandQueue.clear()
	}

	/**
	 * When tasks remain, a FinishTask is appended so the script finishes after the queued work
	 * rather than abandoning it.
	 */
	protected open fun finishOrWait() {
		beforeFinish()
		if (commandQueue.isEmpty()) {
			finish()
		} else {
			pushCommand(FinishTask())
		}
	}

	protected open fun onPreThink() {
	}

	// Throws when the script thinks more than 200 times within the same second.
	open fun limitThinkCycles() {
		// The limit is checked before counting, and the count resets only on the first call in a
		// new second, so a call that crosses a second boundary is still checked against the
		// previous second's count.
		onPreThink()
		if (thinkCount > 200L) {
			Log.putString("Actor.name", actor.name)
			Log.putString("Script.id", scriptId)
			error("Too many thinkings, looks like an infinite loop.")
		}
		thinkCount++
		val second = Clock.now() / 1000L
		if (lastThinkSecond != second) {
			lastThinkSecond = second
			thinkCount = 0L
		}
	}

	protected open fun prepareThink() {
	}

	protected open fun onSettled() {
	}

	fun settle() {
		onSettled()
	}

	/**
	 * Tests the bit mask against flags, so hasFlag(0) is always false.
	 */
	fun hasFlag(flag: Int): Boolean {
		return flags and flag.toUInt() != 0u
	}

	protected open fun getRawTransitionNames(cur: String, next: String): Array<String>? {
		return null
	}

	/**
	 * Walk clips on track 0 use the actor's walk animation speed, rotation clips use unitScale,
	 * and anything else plays at 1.
	 */
	open fun getAnimationSpeed(track: Int, name: String): Float {
		if (name.startsWith("walk/") && track == 0) {
			return spineActor.getWalkAnimationSpeed()
		}
		if (name.startsWith("rotation/")) return unitScale
		return 1.0f
	}

	/**
	 * A transition hint with an animation name takes priority. Otherwise a turn clip is used when
	 * both names are movement names, for example "walk/start" to "run/stop". In all other cases
	 * null means no transition.
	 */
	open fun getTransitionAnimations(cur: String, next: String): Array<String>? {
		val hint = spineActor.getTransitionHint()
		if (hint != null) {
			val hintAnimation = hint.getAnimationName()
			if (hintAnimation != null) {
				return arrayOf(hintAnimation)
			}
		}
		if (moveAnimationNames().contains(cur) && moveAnimationNames().contains(next)) {
			return arrayOf(spineActor.animName("turn"))
		}
		return null
	}

	/**
	 * For example, with gait "walk", a current clip "walk/a_flip_b" gets no delay, as does a move
	 * between two rotation clips; other changes get 0.25.
	 */
	open fun getTransitionDelay(cur: String, next: String): Float {
		if (silent) return 0.0f
		if (cur == "") return 0.0f
		if (cur.startsWith(spineActor.getGait() + "/") && cur.contains("_flip_")) {
			return 0.0f
		}
		if (cur.startsWith("rotation/") && next.startsWith("rotation/")) {
			return 0.0f
		}
		return 0.25f
	}

	private fun onActorDirectionChange() {
		setDirectionAndUpdate(actor.direction)
		onDirectionSet(true)
	}

	open fun onStateChanged(task: Task) {
		if (AppConfig.isDebug) {
			if (debugEnabled || spineActor.isDebugged()) {
			info("===${actor.name}.setState \"${task.getName()}\"")
		}
	}
		trackEntries.clear()
	}

	override fun toString(): String {
		return "ScriptSpineActor, id=$scriptId"
	}

	/**
	 * The old track 0 listener is detached first. With blending and an existing first transition
	 * clip, that clip takes the given mix time, later clips are queued with 0.04 mix, the target
	 * is queued last and onFinish gets true. Otherwise onFinish gets !isSimBlend and the target is
	 * set directly.
	 */
	protected fun playTransition(cur: String, next: String, loop: Boolean, isSimBlend: Boolean, transitionTime: Float, onFinish: (Boolean) -> Unit): SpineTrackEntry {
		val transitions: Array<String>? = getRawTransitionNames(cur, next)
		val oldTrackEntry = spineActor.getTrackEntries()[0]
		oldTrackEntry?.removeListener()
		var currentTransitionTime = transitionTime
		if (isSimBlend && transitions != null && spineObject.state.hasAnimation(transitions[0])) {
			var queued = false
			for (trans in transitions) {
				animationTracks.setAnimation(0, AnimationOptions(trans, false, queued, false, 0.0f, currentTransitionTime))
				currentTransitionTime = 0.04f
				queued = true
			}
			val mainEntry = animationTracks.setAnimation(0, AnimationOptions(next, loop, queued, false, 0.0f, currentTransitionTime))
			onFinish(true)
			return mainEntry
		}
		// When transitions are not blended, or there are none, onFinish receives !isSimBlend.
		onFinish(!isSimBlend)
		silent = !isSimBlend
		val entry = animationTracks.setAnimation(0, AnimationOptions(next, loop, false, false, 0.0f, currentTransitionTime))
		silent = false
		return entry
	}

	/**
	 * Always blends, and passes NaN as the mix time when the caller gives none.
	 */
	open fun runTransitionAnimations(cur: String, next: String, loop: Boolean, transitionTime: Float = Float.NaN, onFinish: (Boolean) -> Unit = {}): SpineTrackEntry {
		return playTransition(cur, next, loop, true, transitionTime, onFinish)
	}

	/**
	 * An angle under 20 degrees in absolute value uses no directional clip, under 60 uses the 45
	 * variant, and 90 otherwise. For example, -30 with back false gives "from_45". A missing clip
	 * falls back to "0", then the gait clip, then "default". If even that is missing, a severe
	 * message is logged but the name is still returned.
	 */
	open fun pickDirectionalAnimation(angle: Float, back: Boolean): String? {
		var assetName: String? = null
		if (back) {
			assetName =
	when {
		abs(angle) < 20.0f -> null
		abs(angle) < 60.0f -> spineActor.animName("45")
		else               -> spineActor.animName("90")
	}
		} else {
			assetName =
	when {
		abs(angle) < 20.0f -> null
		abs(angle) < 60.0f -> spineActor.animName("from_45")
		else               -> spineActor.animName("from_90")
	}
		}
		if (assetName == null || !spineActor.getSpineObject().state.hasAnimation(assetName)) {
			assetName =
	when {
		spineActor.getSpineObject().state.hasAnimation(spineActor.animName("0")) -> spineActor.animName("0")
		spineActor.getSpineObject().state.hasAnimation(spineActor.animName(spineActor.getGait())) -> spineActor.animName(spineActor.getGait())
		spineActor.getSpineObject().state.hasAnimation(spineActor.animName("default")) -> spineActor.animName("default")
		else -> spineActor.animName("0")
	}
		}
		if (!spineActor.getSpineObject().state.hasAnimation(assetName)) {
			severe("=== ${spineActor.name}: can't find \"$assetName\". Animation can look weird")
		}
		return assetName
	}

	inner class ScriptTypedAction(type: String) : ActionQueue.Action(type, this@ScriptSpineActor, 0, true, false)

	// Other names the scripts use: the actor as target, the arena as landscapeContext, playAnimation for addPlayAnimation
	val target: Actor2d
	get() = actor

	val landscapeContext: VillageArena
	get() = getVillageArena()

	fun landscapeContext(): VillageArena = getVillageArena()

	fun playAnimation(name: String) = addPlayAnimation(name)

	val character: Actor
	get() = spineActor

	/** A state the script is in, kept on the arena's event hub until removed or the script finishes. */
	class StateEntry(name: String) : events.EventHub.Event(name, sticky = true)

	companion object
}
