package app.grandpa

import character.Character
import character.CharacterRoutine
import landscape.LandscapeView
import model.GrandpaMotion
import rs.lib.mp.gl.actor.ActorScript
import script.spine.ScriptSpineActor
import task.WalkTask

/** Grandpa: his condition, his house, his skin, and the outing he is on. Idle, he wanders (GrandpaWanderScript). */
class GrandpaActor(view: LandscapeView) : Character(view, "grandpa") {
    val state = GrandpaMotion({ view.model.clock.hour }, { view.model.season.id })
    private val home = GrandpaHome(this)
    private var outing: ScriptSpineActor? = null

    fun home(): GrandpaHome = home

    /** His routine: the idle loop that picks what he does next. */
    override fun createMainScript(): ScriptSpineActor = GrandpaWanderScript()

    /** The test run: each of his single actions (door gags, chicken feeding), then the sleigh idle. */
    override fun runTest() {
        val test = CharacterRoutine("grandpa/test")
        for (i in 0..5) test.add(GrandpaSingleActionScene(i))
        test.add(GrandpaSingleAnimationScene("sleigh/idle"))
        runScript(test)
    }

    /** Each scene he starts (not his idle loop) costs him some energy. */
    override fun runScript(value: ScriptSpineActor) {
        if (value !is GrandpaWanderScript && scene != null) return queuedScripts.addLast(value)
        if (value !is GrandpaWanderScript) state.spend(SCENE_ENERGY)
        super.runScript(value)
        // His idle loop picks nothing while he is inside or hidden: he comes out once its first wait is over
        if (value is GrandpaWanderScript && (home.isInside() || isHidden())) value.leaveHome(1)
    }

    fun setSkin(name: String?) {
        spineObject().skeleton.setSkin(name ?: "default")
    }

    fun setSportName(name: String?) = setSkin(name)

    /** The speed per frame (30 a second), as the frame speeds of his clips. */
    fun setSpeed(value: Float) {
        setDefaultSpeed(value * 30f)
    }

    fun isHidden(): Boolean = !visible

    @JvmName("disposedNow")
    fun isDisposed(): Boolean = isDisposed

    fun setOuting(script: ScriptSpineActor?) {
        outing = script
    }

    /** Back from an outing, a fresh idle loop takes over, as after a planned walk. */
    fun stopOuting() {
        outing?.let { if (it.isActive) it.cancel() }
        restartIdleLoop()
    }

    /** Let go by a pair scene, he goes back to a fresh idle loop too. */
    override fun release() {
        val inScene = scene != null
        super.release()
        if (inScene) restartIdleLoop()
    }

    private fun restartIdleLoop() {
        if (!isDisposed && script is GrandpaWanderScript) runScript(GrandpaWanderScript())
    }

    /** Each idle loop is his routine; he is not free while on an outing. */
    override fun isRoutine(value: ActorScript?): Boolean = value is GrandpaWanderScript

    override fun isFree(): Boolean = super.isFree() && outing?.isActive != true

    /** Where the outing takes him: a node of the village's walk map. */
    fun setDestination(node: Int) {
        setMoveTarget((landscape as script.spine.VillageLandscape).getArena().getNav().getNode(node).getPosition())
    }

    /** Goes home: through the door unless already inside. */
    class HomeTask : GrandpaHome.EnterCommand(null)

    /** Rain: the walk home to the door (node 2), lasting until he is there; the scene sees to the umbrella. */
    class RainReaction : WalkTask(2)

    companion object {
        const val SCENE_ENERGY = 0.05f
    }

    // For the idle loop (GrandpaWanderScript): a scene asked for while a pair scene holds him waits here
    private val queuedScripts = ArrayDeque<ScriptSpineActor>()

    fun hasQueuedScript(): Boolean = queuedScripts.isNotEmpty()

    fun takeQueuedScript(): ScriptSpineActor = queuedScripts.removeFirst()
}
