package character

import animation.Pose
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaHome
import app.grandpa.GrandpaWanderScript
import events.EventHub
import events.ScriptEvent
import interaction.Interaction
import landscape.LandscapeView
import math.Vec2
import nav.Nav
import rs.lib.mp.spine.SpineObject
import script.Script
import script.spine.ActivityResult
import script.spine.AnimationTracks
import script.spine.Movement
import script.spine.ScriptSpineActor
import script.spine.SpineLayer
import script.spine.VillageArena
import skeleton.Actor
import sound.SoundPlayer
import task.CallbackTask
import task.ExitHouseTask
import task.FinishTask
import task.MoveToTask
import task.Task
import task.WaitTask
import walk.VillageLayout
import kotlin.random.Random

/**
 * The base of the village characters' scenes. Its hooks and helpers go by several names in the scenes;
 * each name of a hook is open and calls the next one, so that an override under any name takes effect.
 */
abstract class CharacterScript(id: String) : ScriptSpineActor(id) {
    class PauseTask(seconds: Int) : WaitTask(seconds)

    /** A plain stopwatch on script time. */
    class Timer {
        var startedAt = 0f
            private set

        fun start(time: Float) {
            startedAt = time
        }
    }

    private val stopwatch = Timer()
    private var cancelable = true
    private var activity: String? = null
    private var cell = -1
    private var startDelay = 0f
    private var headAnimTime = 0f

    /** Set while a move starts the other way round than the actor faces (a turn is due). */
    var turning = false

    val linkedObjects: MutableList<Any> = ArrayList()

    // Queueing tasks
    fun addTask(task: Task) = pushCommand(task)

    fun enqueue(task: Task) = pushCommand(task)

    fun pushAnimation(name: String) = addPlayAnimation(name)

    fun runAnimation(name: String) = addPlayAnimation(name)

    fun addCallback(callback: (Boolean) -> Unit) = enqueueCallback(callback)

    fun pushAction(action: (Script<*>) -> Unit) = pushCommand(CallbackTask { ok -> if (ok) action(this) })

    fun pushEnd() = pushCommand(FinishTask())

    fun launchScript(script: Script<*>) = add(script)

    fun playScript(script: Script<*>) = add(script)

    fun runChild(script: Script<*>, callback: (ScriptEvent) -> Unit) = add(script) { ok -> callback(ScriptEvent(!ok)) }

    fun runTasks() = commandQueue.start()

    /** Hands the character over to another scene, in place of this one. */
    fun switchTo(script: ScriptSpineActor) = (actor as Character).startScript(script)

    fun finishScene() = finishOrWait()

    fun finishScript() = finishOrWait()

    fun setCancelable(value: Boolean) {
        cancelable = value
    }

    override fun cancel() {
        if (cancelable) super.cancel()
    }

    // Task factories
    /** Goes into the house (grandpa's), at once when already inside. */
    open fun createLeaveTask(): Task = GrandpaActor.HomeTask()

    fun createFinalTask(): Task = createLeaveTask()

    fun createExitTask(): Task = createLeaveTask()

    val endTask: Task
        get() = createLeaveTask()

    fun createRainAction(): Task = GrandpaActor.RainReaction()

    // Time and chance
    val timeSeconds: Float
        get() = timeSec

    fun getScriptTime(): Float = timeSec

    fun elapsedTime(): Float = timeSec

    fun elapsed(): Float = timeSec

    fun timer(): Timer = stopwatch

    fun randomizer(): Random = random

    @JvmName("randomOf")
    fun getRandom(): Random = random

    // The actor
    fun actor(): Actor = spineActor

    fun body(): Actor = spineActor

    fun creature(): Actor = spineActor

    fun getPerson(): Actor = spineActor

    fun getLocation(): Actor = spineActor

    fun skeleton(): Actor = spineActor

    val viewState: Actor
        get() = spineActor

    fun setActor(value: Actor) {
        actor = value
    }

    fun grandpa(): GrandpaActor = actor as GrandpaActor

    fun home(): GrandpaHome = grandpa().home()

    fun pig() = getVillageArena().pig

    val props: Props
        get() = spineActor.props

    fun playPropAnimation(name: String, animation: String, speed: Float) {
        (container.getChildByName(name) as? Actor)?.setAnimation(0, animation, true)?.timeScale = speed
    }

    // The skeleton and its tracks
    @get:JvmName("skeletonObject")
    val skeleton: SpineObject
        get() = spineObject

    fun getSkeleton(): SpineObject = spineObject

    fun spineObject(): SpineObject = spineObject

    fun bodySpine(): SpineObject = spineObject

    @JvmName("animationTracksOf")
    fun getAnimationTracks(): AnimationTracks = animationTracks

    fun animator(): AnimationTracks = animationTracks

    fun animController(): AnimationTracks = animationTracks

    fun getAnimator(): AnimationTracks = animationTracks

    fun getSpineState(): AnimationTracks = animationTracks

    fun spine(): AnimationTracks = animationTracks

    val stage: AnimationTracks
        get() = animationTracks

    // Movement, nav and placing
    val walker: Movement
        get() = movement

    fun motion(): Movement = movement

    fun physicsBody(): Movement = movement

    fun movement(): Movement = movement

    fun anchor(): Movement = movement

    val camera: Movement
        get() = movement

    /** Moves that follow go at a walk. */
    fun initWalk() = startWalking()

    fun setWalkSpeed(factor: Float) {
        movement.speedFactor = factor
    }

    fun walkGraph(): Nav = nav

    fun ground(): Nav = nav

    val layout: Nav
        get() = nav

    fun setSpots(spots: Nav) {
        nav = spots
    }

    fun walkOffset(): Vec2 = offset

    fun currentPosition(): Vec2 = worldPosOffset()

    val worldPosition: Vec2
        get() = worldPosOffset()

    /** The last node reached, else the nearest one. */
    fun currentCell(): Int = if (cell >= 0) cell else nav.nearest(worldPosOffset())

    fun setCurrentCell(node: Int) {
        cell = node
    }

    fun teleportTo(node: Int) = setPositionToNode(node)

    fun placeAt(node: Int) = setPositionToNode(node)

    fun placeAtCellOffset(node: Int, offset: Vec2) = spawnAt(node, offset)

    fun spawnAt(node: Int, offX: Float) = spawnAt(node, Vec2(offX, 0f))

    /** At the door (node 2), shown: the scene starts from there. */
    fun placeAtStart() {
        setPositionToNode(DOOR)
        setCurrentCell(DOOR)
        actor.visible = true
    }

    /** At the first of the scene's spots, out of the house and shown (the scene then sets him at its start). */
    fun resetPosition() {
        setPositionToNode(nav.firstNode)
        setCurrentCell(nav.firstNode)
        if (actor is GrandpaActor) home().setInside(false)
        actor.visible = true
    }

    /** Comes out of the house when inside or hidden there, else just shows. */
    fun appear() = leaveHome(1)

    fun showLine() = appear()

    fun leaveHome(direction: Int) {
        if (actor is GrandpaActor && (home().isInside() || !actor.visible)) pushCommand(ExitHouseTask(direction)) else actor.visible = true
    }

    fun walkToStart() {
        appear()
        pushCommand(task.WalkTask(START))
    }

    fun isPlaced(flag: Int): Boolean = hasFlag(flag)

    fun isStateActive(flag: Int): Boolean = hasFlag(flag)

    // Facing
    fun setDirection(direction: Int) = setDirectionAndUpdate(direction)

    fun face(direction: Int) = setDirectionAndUpdate(direction)

    fun facing(): Int = getActorDirection()

    fun mirrored(): Boolean = facing() == 2

    // The arena and the view
    fun lazyLandscape(): VillageArena = getVillageArena()

    fun village(): VillageArena = getVillageArena()

    fun yard(): VillageArena = getVillageArena()

    fun context(): LandscapeView = landscapeView

    fun landscape(): LandscapeView = landscapeView

    fun content() = container

    val rootContainer
        get() = container

    val sequencer: EventHub
        get() = getVillageArena().eventHub

    fun events(): EventHub = sequencer

    fun getBlackboard(): EventHub = sequencer.also { it.board = this }

    val soundPlayer: SoundPlayer
        get() = getVillageArena().sounds

    fun sounds(): SoundPlayer = soundPlayer

    @JvmName("soundPlayerOf")
    fun getSoundPlayer(): SoundPlayer = soundPlayer

    val season: String
        get() = landscapeView.model.season.id

    fun season(): String = season

    fun getSeasonId(): String = season

    val contextName: String
        get() = season

    fun participants(): MutableList<Any> = linkedObjects

    /** Sleepy grandpa stretches first (settings), unless he holds something (sceneState). */
    val settings = Condition { grandpa().state.isSleepy }

    val sceneState = Condition { props.isHolding }

    class Condition(private val test: () -> Boolean) {
        fun isEnabled(): Boolean = test()

        fun isDone(): Boolean = test()
    }

    /** What the landscape keeps between runs (timestamps). */
    val save: scene.Landscape.SavedState
        get() = villageLandscape.savedState

    val sceneCamera: landscape.Camera
        get() = landscapeView.getCamera()

    /** Keeps the character to the walk track of that index for its walks, where it stands now. */
    fun setTrack(i: Int) {
        (actor as Character).zone = walk.WalkGraph.Track.entries[i]
    }

    val isDebugEnabled: Boolean
        get() = debugEnabled

    @JvmName("freeze")
    fun setFrozen(value: Boolean) {
        frozen = value
    }

    @JvmName("applyInteraction")
    fun setInteraction(value: Interaction<*, *>?) {
        interaction = value
    }

    /** The activity this script takes part in when it is asked for. */
    fun setActivity(id: String) {
        activity = id
    }

    fun create(name: String, animation: String, scale: Float): Actor = loadSkeleton(name, animation, scale)

    fun createActor(name: String, animation: String, scale: Float, onLoaded: (Actor) -> Unit): Actor = loadSkeleton(name, animation, scale, onLoaded)

    /** Plays an idle head animation on track 1 every getHeadAnimInterval seconds, while track 0 allows it. */
    fun setProgress(dt: Float) {
        val current = spineObject.state.getCurrent(0)?.animationName ?: return
        if (!isAnimationAllowed(current)) return
        headAnimTime += dt
        val head = spineObject.state.getCurrent(1)
        if (head != null && !head.isComplete()) return
        val name = HeadAnims.names().random(random)
        if (headAnimTime >= getHeadAnimInterval(name)) {
            headAnimTime = 0f
            animationTracks.setAnimation(1, name, false)
        }
    }

    fun updateIdle(dt: Float) = setProgress(dt)

    open fun getHeadAnimInterval(headAnim: String): Float = 4f

    fun setDelay(seconds: Float) {
        startDelay = seconds
    }

    /** Seconds to hold a move's first clip back (negative: to start it that far in). */
    open fun getStartDelay(): Float = startDelay

    open fun isAvailable(): Boolean = isReady()

    open fun isReady(): Boolean = true

    open fun applySkin() {
    }

    /** Where the scene draws its actor, applied at start. */
    open val layer: SpineLayer?
        get() = null

    /** The pose whose offset the scene's actor takes, applied at start. */
    open fun getPose(): Pose? = null

    // Lifecycle hooks: attach, start, begin, resume in that order; per tick; at the end
    override fun onInit() {
        super.onInit()
        initSeasonActions()
    }

    /** Prepares what the scene needs for the season (props, clips). */
    open fun initSeasonActions() {
    }

    open fun createSnowman() {
    }

    open fun disposeSnowman() {
    }

    override fun doStart() {
        onAttach()
        applySkin()
        getPose()?.apply()
        layer?.apply()
        super.doStart()
        createSnowman()
        onBegin()
        onResume()
        leaveHouseFirst()
    }

    /**
     * A scene of grandpa's (not his idle loop) that starts while he is inside or hidden there, and has no way out of its own,
     * brings him out of the door first, then to where it put him. A route of its own with no door (the ski) brings him in by it.
     */
    private fun leaveHouseFirst() {
        if (actor !is GrandpaActor || !home().isInside() && actor.visible || this is GrandpaWanderScript || commandQueue.find(ExitHouseTask::class) != null) return
        if (DOOR !in nav) return home().setInside(false)
        val placed = worldPosOffset()
        if (placed.minus(VillageLayout.position(DOOR)).let { it.x * it.x + it.y * it.y } > 1f) insertCommand(MoveToTask(placed))
        insertCommand(ExitHouseTask())
    }

    open fun onAttach() {
    }

    override fun onStart() {
        buildScene()
    }

    open fun buildScene() {
        setupScene()
    }

    open fun setupScene() {
        addInitialLayers()
    }

    open fun addInitialLayers() {
    }

    open fun onBegin() {
    }

    open fun onResume() {
    }

    override fun onTick(dt: Long) {
        onUpdate(dt)
    }

    open fun onUpdate(ms: Long) {
        onThink(ms)
    }

    open fun onThink(dt: Long) {
    }

    override fun onPreThink() {
        onTasksFinished()
    }

    protected open fun onTasksFinished() {
    }

    override fun doFinish() {
        super.doFinish()
        disposeSnowman()
        linkedObjects.clear()
    }

    override fun onStop() {
        onFinish()
    }

    open fun onFinish() {
        onEnd()
    }

    open fun onEnd() {
        onExit()
    }

    open fun onExit() {
        onDetach()
    }

    open fun onDetach() {
        dispose()
    }

    open fun dispose() {
        onDispose()
    }

    open fun onDispose() {
    }

    override fun rejectActivity(activityId: String): ActivityResult = onActivityRequest(activityId)

    open fun onActivityRequest(activityId: String): ActivityResult =
        if (activityId == activity) ActivityResult.PASS else ActivityResult.REJECT

    // Animation choice
    open fun isAnimationAllowed(baseAnim: String): Boolean = supportsBaseAnim(baseAnim)

    open fun supportsBaseAnim(baseAnim: String): Boolean = canPlayAnimation(baseAnim)

    open fun canPlayAnimation(baseAnim: String): Boolean = true

    override fun getTransitionDelay(cur: String, next: String): Float = transitionDelay(cur, next)

    open fun transitionDelay(cur: String, next: String): Float = getTransitionDuration(cur, next)

    open fun getTransitionDuration(cur: String, next: String): Float = getMixDuration(cur, next)

    open fun getMixDuration(cur: String, next: String): Float = super.getTransitionDelay(cur, next)

    /** The turn out of the current animation when a move starts the other way (resolveWalkAnim and its names). */
    override fun getTransitionAnimations(cur: String, next: String): Array<String>? {
        if (cur.isNotEmpty() && cur !in moveAnimationNames() && next in moveAnimationNames()) {
            resolveWalkAnim(cur, turning)?.let { return arrayOf(it) }
        }
        return super.getTransitionAnimations(cur, next)
    }

    open fun resolveWalkAnim(walkAnim: String, randomize: Boolean): String? = getWalkAnimation(walkAnim, randomize)

    open fun getWalkAnimation(walkAnim: String, z: Boolean): String? = getTurnAnimation(walkAnim, z)

    open fun getTurnAnimation(walkAnim: String, flipped: Boolean): String? = mapWalkAnimation(walkAnim, flipped).ifEmpty { null }

    open fun mapWalkAnimation(walkAnim: String, silent: Boolean): String = ""

    override fun pickDirectionalAnimation(angle: Float, back: Boolean): String? = walkAnimation(angle, back)

    open fun walkAnimation(direction: Float, startFromCurrentDirection: Boolean): String =
        super.pickDirectionalAnimation(direction, startFromCurrentDirection) ?: spineActor.animName("0")

    override fun moveAnimationNames(): Set<String> = getMoveAnimations()

    open fun getMoveAnimations(): Set<String> = super.moveAnimationNames()

    /** The house exit clip and the door's, by the side he goes out to. */
    open fun homeExitAnimation(direction: Int): Pair<String, String> = Pair("home_out", "open_home_out")

    companion object {
        const val DOOR = 2
        const val START = 18
    }

    // The script's id, as the wander list reads it (GrandpaWanderScript, scripting.ActorScript)
    fun scriptId(): String = scriptId

    /** Forgets what an earlier run left: the linked objects and the last node reached. */
    fun initialize() {
        linkedObjects.clear()
        cell = -1
    }

    fun resetColorTransform() = spineObject.resetColorTransform()

    // The spec a scene offers for a character's pick of scenes
    open fun getSpec(): SceneSpec? = null
}
