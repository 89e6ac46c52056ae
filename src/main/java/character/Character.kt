package character

import animal.Pose
import landscape.LandscapeView
import repeat.RepeatScript
import rs.core.log
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.Polyline
import scene.PairScene
import script.spine.ScriptSpineActor
import skeleton.Actor
import walk.WalkGraph

/**
 * A character of the village (grandpa, grandma, the animals, the tractor, the apple tree, the storks). Its
 * own routine (start) runs as its main script and restarts whenever nothing else runs; scenes replace it
 * (startScript) or run as its children (pair scenes), holding the character reserved meanwhile. It is idle
 * while it only runs its routine, unreserved.
 */
open class Character(view: LandscapeView, name: String) : Actor(view) {
    /** A stretch of world x, such as what the view shows at the character's depth. */
    class XRange(val start: Float, val end: Float)

    /** The trace line the arena drew for it; gone once the arena has taken it off again. */
    var traceGraphics: Polyline? = null
        get() = field?.takeIf { it.parent != null }
    var zone = WalkGraph.Track.ROAD
        @JvmName("applyZone") set
    var pose = Pose.STAND
        private set
    var scene: PairScene? = null
        private set
    private var reservation: String? = null
    private var routineOn = false
    private var own: ScriptSpineActor? = null

    init {
        this.name = name
        setAtlasName(name)
        setSkeletonFiles(arrayOf("$name.skel"))
    }

    /** The character's own script: the running one, else its routine started now. */
    val mainScript: ScriptSpineActor
        get() = script as? ScriptSpineActor ?: createMainScript().also { runOwn(it) }

    /** The routine's script; characters with a routine of their own override it. */
    open fun createMainScript(): ScriptSpineActor = CharacterRoutine("$name/routine").also { it.roam() }

    /** One round of the routine: walk to a spot of the zone, then stay there in the pose a while. */
    open fun think(routine: CharacterRoutine) {
        val node = zone.nodes().random()
        routine.walkTo(node)
        idleAnimations().randomOrNull()?.let { routine.addPlayAnimation(it) }
        routine.hold(pose, (3000L..8000L).random())
    }

    /** The character's own animations while it stays somewhere. */
    open fun idleAnimations(): List<String> = emptyList()

    /** The animations the test run plays on each stop. */
    open fun testAnimations(): List<String> = idleAnimations()

    /** Starts the character's own routine; it keeps running until the character is disposed. */
    fun start() {
        routineOn = true
        if (script == null) runOwn(createMainScript())
    }

    private fun runOwn(value: ScriptSpineActor) {
        own = value
        runScript(value)
    }

    /** Runs a scene in place of what the character does; the routine comes back when it ends. */
    fun startScript(value: ScriptSpineActor) {
        log("$name: scene ${value.scriptId}")
        // A scene with a context of its own (its place and facing) runs inside it
        runScript(value.wrappedScript?.let { RepeatScript(it).also { r -> r.flags = value.flags } } ?: value)
    }

    /** Stops what the character does now, scene or routine. */
    fun interrupt() {
        (script as? ScriptSpineActor)?.let { if (it.isActive) it.cancel() }
    }

    fun reserve(sceneName: String) {
        reservation = sceneName
        log("$name: reserved for $sceneName")
        (script as? CharacterRoutine)?.pause()
    }

    open fun release() {
        if (reservation != null) log("$name: released from $reservation")
        reservation = null
        scene = null
    }

    fun isAvailableFor(sceneName: String): Boolean = reservation == null || reservation == sceneName

    fun setScene(value: PairScene?) {
        scene = value
    }

    /** Free for the routine: not reserved, and no scene part runs under the main script (standing about is none). */
    open fun isFree(): Boolean = reservation == null && script?.children()?.all { it is RepeatScript && it.repeatsTask } != false

    /** Whether the script is the character's routine. */
    protected open fun isRoutine(value: ActorScript?): Boolean = value === own

    override fun isIdle(): Boolean = super.isIdle() || (isRoutine(script) && isFree())

    /** Keeps to a walk track: the character steps onto its depth. */
    fun setZone(track: WalkGraph.Track) {
        zone = track
        worldZ = track.z()
    }

    fun setPose(value: Pose) {
        pose = value
        setAnimation(0, value.animation, true)
    }

    /** Walks the zone from end to end, playing the test animations at each end, then the routine resumes. */
    open fun runTest() {
        val test = CharacterRoutine("$name/test")
        for (node in listOf(zone.nodes().first(), zone.nodes().last())) {
            test.walkTo(node)
            testAnimations().forEach { test.addPlayAnimation(it) }
        }
        runScript(test)
    }

    fun getViewportWorldXRange(): XRange {
        val camera = landscapeView.getCamera()
        val z = if (worldZ > 0f) worldZ else zone.z()
        return XRange(camera.unprojectX(0f, z), camera.unprojectX(landscapeView.width, z))
    }

    override fun onStart() {
        if (worldZ <= 0f) {
            val pos = walk.VillageLayout.position(zone.nodes().random())
            worldX = pos.v[0]
            worldZ = pos.v[1]
        }
    }

    override fun tick(dt: Long) {
        super.tick(dt)
        if (isDisposed) return
        if (routineOn && script == null) runOwn(createMainScript())
        if (isIdle()) runIdleCallbacks()
    }

    override fun doDispose() {
        routineOn = false
        val current = script as? ScriptSpineActor
        script = null
        if (current != null && current.isActive) current.cancel()
    }
}
