package skeleton

import landscape.LandscapeView
import math.Vec2
import math.Vec3
import rs.core.log
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import character.Props
import scene.Landscape
import script.spine.ScriptSpineActor

/**
 * A character of the landscape drawn by a Spine skeleton: it loads its skeleton, walks in a gait, and
 * runs one main script at a time; callers may wait until it is idle.
 */
open class Actor(val landscapeView: LandscapeView) : Actor2d() {
    enum class MoveMode { NO_INERTIA, INERTIA }

    class TransitionHint(private val animationName: String?) {
        fun getAnimationName(): String? = animationName
    }

    /** Makes the actor's skeleton from its atlas and skeleton files. */
    open class Loader(private val actor: Actor) {
        open fun load(): SpineObject = SpineObject("${actor.atlasName}/${actor.skeletonFiles.firstOrNull() ?: actor.name}")
    }

    val landscape: Landscape
        get() = landscapeView.getLandscape()
    var isInteractive = true
    private var timeScale = 1f
    private var atlas: String? = null
    private var skeletons: Array<String> = emptyArray()
    val atlasName: String?
        get() = atlas
    val skeletonFiles: Array<String>
        get() = skeletons
    private var loader: Loader? = null
    private var loadedSpine: SpineObject? = null
    private var gait = "walk"
    private var defaultSpeed = 200f
    private var worldScale = 1f
    private var walkAnimationSpeed = 1f
    private var transitionHint: TransitionHint? = null
    private var debugged = false
    private var finishWithSubScript = false
    private var startAnimation: String? = null
    private var endAnimation: String? = null
    private var moveTarget: Vec2? = null
    private var started = false
    private var scriptActive = false
    private val idleCallbacks = ArrayList<() -> Unit>()
    private var lastX = 0f
    private var lastZ = 0f
    var speed = 0f
        private set

    fun setAtlasName(name: String) {
        atlas = name
    }

    fun setSkeletonFiles(files: Array<String>) {
        skeletons = files
    }

    fun setLoader(value: Loader) {
        loader = value
    }

    open fun createLoader(): Loader = Loader(this)

    /** The skeleton, loaded on first use. */
    fun spineObject(): SpineObject {
        loadedSpine?.let { return it }
        val loaded = (loader ?: createLoader()).load()
        loadedSpine = loaded
        content = loaded
        return loaded
    }

    fun getSpineObject(): SpineObject = spineObject()

    fun getTrackEntries(): Array<SpineTrackEntry?> = Array(TRACKS) { spineObject().state.getCurrent(it) }

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry = spineObject().setAnimation(track, name, loop)

    fun clearTrack(track: Int) {
        spineObject().state.clearTrack(track)
    }

    fun setTimeScale(value: Float) {
        timeScale = value
    }

    fun getTimeScale(): Float = timeScale

    fun setStartAnimation(name: String) {
        startAnimation = name
        setAnimation(0, name, true)
    }

    fun setEndAnimation(name: String) {
        endAnimation = name
    }

    /** Ends the animations a script set: the end animation plays once, or track 0 is cleared. */
    fun resetAnimations() {
        val end = endAnimation
        if (end != null) setAnimation(0, end, false) else clearTrack(0)
        startAnimation = null
        endAnimation = null
    }

    fun resetState() {
        moveTarget = null
        transitionHint = null
        gait = "walk"
        timeScale = 1f
    }

    fun setGait(value: String) {
        gait = value
    }

    fun getGait(): String = gait

    /** The gait's animation with the given suffix, such as "walk/turn". */
    fun animName(suffix: String): String = "$gait/$suffix"

    fun getDefaultSpeed(): Float = defaultSpeed

    fun getWalkSpeed(): Float = defaultSpeed * 0.5f

    fun getRunSpeed(): Float = defaultSpeed * 1.25f

    fun getWalkAnimationSpeed(): Float = walkAnimationSpeed

    fun getWorldScale(): Float = worldScale

    fun getTransitionHint(): TransitionHint? = transitionHint

    fun isDebugged(): Boolean = debugged

    fun isFinishWithSubScript(): Boolean = finishWithSubScript

    fun setMoveTarget(target: Vec2?) {
        moveTarget = target
    }

    fun stopMoving() {
        moveTarget = null
        speed = 0f
    }

    /** The world x just outside the view on the given side (2 left, else right) at the actor's depth. */
    fun getOffViewportWorldX(side: Int): Float {
        val camera = landscapeView.getCamera()
        val screenX = if (side == 2) -OFF_VIEW_MARGIN else landscapeView.width + OFF_VIEW_MARGIN
        return camera.unprojectX(screenX, worldZ)
    }

    fun beforeTick() {
        lastX = worldX
        lastZ = worldZ
    }

    /** Measures the speed of the frame and places the actor on the screen. */
    fun afterTick() {
        val dx = worldX - lastX
        val dz = worldZ - lastZ
        speed = kotlin.math.sqrt(dx * dx + dz * dz)
        props.follow()
        if (worldZ > 0f) {
            val p = landscapeView.getCamera().project(Vec3(worldX, worldY, worldZ))
            x = p.v[0]
            y = p.v[1]
        }
    }

    // Scripts

    fun setScriptActive(value: Boolean) {
        scriptActive = value
        if (!value) {
            script = null
            runIdleCallbacks()
            onScriptEnded()
        }
    }

    /** Runs the callbacks waiting for the actor to be idle, while it is. */
    protected fun runIdleCallbacks() {
        val callbacks = idleCallbacks.toList()
        idleCallbacks.clear()
        for (callback in callbacks) {
            if (isIdle()) callback() else idleCallbacks.add(callback)
        }
    }

    protected open fun onScriptEnded() {
    }

    open fun isIdle(): Boolean = !scriptActive

    /** Calls back now when no script runs, else once the running script is done. */
    fun whenIdle(callback: () -> Unit) {
        if (isIdle()) callback() else idleCallbacks.add(callback)
    }

    /** Starts the script as the actor's script; a running one is cancelled first. */
    open fun runScript(value: ScriptSpineActor) {
        if (!started) {
            started = true
            spineObject()
            onShow()
            onStart()
        }
        // The old script is let go first, so its end does not count as the actor going idle.
        val old = script as? ScriptSpineActor
        script = null
        if (old != null && old.isActive) old.cancel()
        log("[${landscapeView.getInfo().id}] start script: ${value.scriptId} for $name")
        value.actor = this
        props.release()
        script = value
        scriptActive = true
        value.start()
    }

    fun requestScript(value: ScriptSpineActor) {
        runScript(value)
    }

    protected open fun onShow() {
    }

    protected open fun onStart() {
    }

    // The scenes' members and forms (grandpa's scenes): assets, loading, tracks, speed providers, props, placing
    private var assetDir: String? = null
    private var defaultAnimation: String? = null
    private var pseudoZ = Float.NaN
    private var speedProvider: ((String, Float) -> Float)? = null
    private var frameSpeedProvider: ((String, Float) -> Float)? = null
    val props: Props by lazy { Props(this) }

    @JvmName("applyName")
    fun setName(value: String) {
        name = value
    }

    fun setAssetDir(dir: String) {
        assetDir = dir
    }

    fun setBaseDir(dir: String) = setAssetDir(dir)

    fun setDefaultAnimation(name: String) {
        defaultAnimation = name
    }

    /** Loads the skeleton (its default animation looping) and calls back with the actor. */
    fun onLoaded(callback: (Actor) -> Unit) {
        val spine = spineObject()
        defaultAnimation?.let { if (spine.state.getCurrent(0) == null) setAnimation(0, it, true) }
        callback(this)
    }

    fun doWhenReady(callback: (Actor) -> Unit) = onLoaded(callback)

    fun onReady(callback: (Actor) -> Unit) = onLoaded(callback)

    val spine: SpineObject
        get() = spineObject()

    @get:JvmName("spineObjectOf")
    val spineObject: SpineObject
        get() = spineObject()

    fun spine(): SpineObject = spineObject()

    /** The character an actor plays is the actor itself (a task's actor.character). */
    val character: Actor
        get() = this

    @get:JvmName("trackEntriesOf")
    val trackEntries: Array<SpineTrackEntry?>
        get() = getTrackEntries()

    val tracks: Array<SpineTrackEntry?>
        get() = getTrackEntries()

    fun tracks(): Array<SpineTrackEntry?> = getTrackEntries()

    val trackAnimationNames: Array<String?>
        get() = Array(TRACKS) { getTrackEntries()[it]?.animationName }

    fun findAnimation(suffix: String): String = animName(suffix)

    /** The draw depth that overrides the actor's own (NaN: none). */
    fun setPseudoZ(value: Float) {
        pseudoZ = value
    }

    override val depth: Float
        get() = if (pseudoZ.isNaN()) worldZ else pseudoZ

    /** Walk speed by the animation on track 0 and its angle (NaN: the script's speed). */
    fun setSpeedProvider(provider: (String, Float) -> Float) {
        speedProvider = provider
    }

    /** Speed per frame (30 a second) by the animation on track 0 and its time (NaN: the script's speed). */
    fun setFrameSpeedProvider(provider: (String, Float) -> Float) {
        frameSpeedProvider = provider
    }

    fun getSpeedFor(animation: String, time: Float): Float {
        frameSpeedProvider?.let { return it(animation, time) * 30f }
        return speedProvider?.invoke(animation, time) ?: Float.NaN
    }

    fun walkSpeed(): Float = getWalkSpeed()

    fun setDefaultSpeed(value: Float) {
        defaultSpeed = value
    }

    fun speedScale(): Float = timeScale

    /** The name of the task the actor's script is running. */
    fun currentAction(): String? = (script as? ScriptSpineActor)?.commandQueue?.getCurrent()?.getName()

    fun isOutside(): Boolean = visible

    @JvmName("onStageNow")
    fun isOnStage(): Boolean = isOnStage

    fun getWorldPosition(): Vec3 = Vec3(worldX, worldY, worldZ)

    fun getWorldPositionXZ(): Vec2 = Vec2(worldX, worldZ)

    fun setWorldPosition(p: Vec3) {
        worldX = p.v[0]
        worldY = p.v[1]
        worldZ = p.v[2]
    }

    /** Places the actor at screen x, at its depth. */
    var screenX: Float
        get() = landscapeView.getCamera().toScreenX(worldX, worldZ)
        set(value) {
            worldX = landscapeView.getCamera().unprojectX(value, worldZ)
        }

    @JvmName("applyScreenX")
    fun setScreenX(value: Float) {
        screenX = value
    }

    fun attachObject(hand: Int, slot: Int, name: String, skin: String?, rotation: Float, scale: Float, offset: Vec2 = Vec2(0f)) =
        props.attach(hand, slot, name, skin, rotation, scale, offset)

    fun detachObject(name: String) = props.detach(name)

    fun attachSkeleton(name: String, skeleton: String, scale: Float, side: Float, x: Float, y: Float, rotation: Float, offsetY: Float, pivotX: Float, pivotY: Float, flipped: Boolean, slot: String) =
        props.attachToSlot(slot, name, skeleton, scale * side, rotation, Vec2(x, y + offsetY), Vec2(pivotX, pivotY), flipped)

    fun removeSkeletonFromSlot(slot: String) = props.detachSlot(slot)

    /** Back to the plain state: tracks cleared, no props, no speed providers, the default skin. */
    fun reset() {
        spineObject().state.clearTracks()
        resetState()
        if (spineObject().skeleton.skin.let { it != null && it != "default" }) spineObject().skeleton.setSkin("default")
        props.detachAll()
        speedProvider = null
        frameSpeedProvider = null
    }

    companion object {
        const val TRACKS = 4
        const val OFF_VIEW_MARGIN = 50f
    }

    // Turning, distance, bones
    enum class TurnMode { RANDOM_FORWARD }

    /** RANDOM_FORWARD faces right or left at random. */
    fun turn(mode: TurnMode) {
        if (mode == TurnMode.RANDOM_FORWARD) direction = if (kotlin.random.Random.nextBoolean()) 1 else 2
    }

    /** How far the actor stands from the camera, in metres (world units are centimetres). */
    fun getDistanceMeters(): Float = worldZ / 100f

    fun bone(index: Int): rs.lib.mp.spine.SpineBone = spineObject().skeleton.bone(index)

    // The spine player, and another actor hung on a slot of this one (grandpa on the tree's branch)
    private val hung = HashMap<Actor, String>()

    fun getSpinePlayer(): SpineObject = spineObject()

    /** Shows the attachment in the slot with the actor hanging on it, x and y up from this actor. */
    fun attach(actor: Actor, slot: String, attachment: String, x: Float, y: Float) {
        hung[actor] = slot
        spineObject().setAttachment(slot, attachment)
        actor.stopMoving()
        actor.setWorldPosition(Vec3(worldX + x, worldY + y, worldZ))
        log("$name: ${actor.name} hangs on $slot at ($x, $y)")
    }

    /** Lets the actor down from the slot, to the ground below it. */
    fun detach(actor: Actor) {
        val slot = hung.remove(actor) ?: return
        spineObject().setAttachment(slot, "")
        actor.worldY = worldY
        log("$name: ${actor.name} lets go of $slot")
    }

    fun isAttached(actor: Actor): Boolean = actor in hung
}
