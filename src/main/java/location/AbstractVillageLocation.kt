package location

import action.ActionQueue
import cat.CatController
import chicken.ChickenFlock
import controller.BenchController
import controller.DoorController
import events.EventHub
import interaction.Interaction
import landscape.Delta
import landscape.LandscapeView
import nav.Nav
import rs.lib.mp.pixi.Container
import scene.Landscape
import scene.SceneBuilder
import script.spine.VillageArena
import skeleton.Actor
import sound.SoundPlayer
import walk.VillageLayout
import walk.WalkPlanner
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/**
 * A village location: a landscape part whose lifecycle runs through the location's hooks, and which
 * serves its scripts the actor container, the action queue, the scene builder, the skeleton loader and the
 * walk nav.
 */
abstract class AbstractVillageLocation : Landscape() {
    private val actionQueue = ActionQueue()
    private val sceneBuilder = SceneBuilder()
    private val skeletonLoader = SkeletonLoader(this)
    private var walkNav: Nav? = null
    private var loading: rs.core.task.Task? = null

    @JvmName("locationContainer")
    fun getContainer(): Container = container

    fun getActionQueue(): ActionQueue = actionQueue

    fun getSceneBuilder(): SceneBuilder = sceneBuilder

    fun getSkeletonLoader(): SkeletonLoader = skeletonLoader

    fun getNav(): Nav = walkNav ?: VillageLayout.nav().also { walkNav = it }

    fun setNav(nav: Nav) {
        walkNav = nav
    }

    fun landView(): LandscapeView = view

    // A location attached again after a detach is initialized already
    override fun onInit() {
        if (loading == null) doInitialize()
        val task = onEmptyHook()
        loading = task
        task.onFinish { onAfterAttach() }
        renderer.frameClock.onTick.add(::processActions)
    }

    private fun processActions(dt: Long) {
        actionQueue.process()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) doAppear() else doDisappear()
    }

    override fun onUpdate(delta: Delta) {
        if (delta.all) onLandscapeChanged(LandscapeInfoDelta(all = true))
    }

    override fun onPauseChange(paused: Boolean) {
        doPauseChange(paused)
    }

    override fun specialEvent(id: String?): Boolean = doSpecialEvent(id) || super.specialEvent(id)

    override fun onStop() {
        renderer.frameClock.onTick.remove(::processActions)
        if (loading?.isFinished == true) doDetach()
    }

    override fun onDispose() {
        doDispose()
    }

    protected open fun doInitialize() {
    }

    /** Starts loading what the location needs; it attaches when the task finishes. */
    protected abstract fun onEmptyHook(): rs.core.task.Task

    protected open fun onAfterAttach() {
    }

    protected open fun doAppear() {
    }

    protected open fun doDisappear() {
    }

    protected open fun doDetach() {
    }

    protected open fun doDispose() {
        disposed = true
    }

    protected open fun onLandscapeChanged(delta: LandscapeInfoDelta) {
    }

    protected open fun doPauseChange(paused: Boolean) {
    }

    protected open fun doSpecialEvent(id: String?): Boolean = false

    // The members grandpa's scenes ask of the village (arena)
    val eventHub = EventHub()

    val sounds = SoundPlayer()

    /** The umbrella grandpa opens in the rain, hidden in the location until he holds it. */
    val umbrellaSprite: Actor by lazy {
        Actor(view).apply {
            name = "umbrella"
            setAtlasName("grandpa")
            setSkeletonFiles(arrayOf("umbrella.skel"))
            setDefaultAnimation("animation")
            visible = false
            container.addChild(this)
        }
    }

    val isDisposed: Boolean
        get() = disposed

    val closed: Boolean
        get() = disposed || !isAttached

    @JvmName("rootObject")
    fun getRoot(): Container = container

    fun layer(): Container = container

    val navGraph: Nav
        get() = getNav()

    /** The village's default walk nodes. */
    val defaultNodes: List<Int> = listOf(9, 34, 2, 3)

    fun spotMap(): Nav = getNav()

    fun nearSpots(): List<Int> = (this as VillageArena).morningSlots

    fun farSpots(): List<Int> = (this as VillageArena).eveningSlots

    fun door(): DoorController = (this as VillageArena).doorController

    fun chickens(): ChickenFlock = (this as VillageArena).chickenFlock

    fun bench(): BenchController = (this as VillageArena).benchController

    fun seats(): BenchController = bench()

    // Grandpa's idle loop (GrandpaWanderScript): grandma's visits, where he is, his planned walks
    private val arena: VillageArena
        get() = this as VillageArena

    private val plannedWalks: WalkPlanner by lazy { WalkPlanner(arena) }

    fun visitor() = arena.grandma

    fun startVisit() = arena.startPattyCake()

    fun startWinterVisit() = arena.startSnowball()

    fun location(): GrandpaLocation = GrandpaLocation(arena)

    fun walkPlanner(): WalkPlanner = plannedWalks

    // Grandma's knitting with the cat, and grandpa's pull-ups on the tree
    private val catHold: CatController by lazy { CatController(this as VillageArena) }

    var interaction: Interaction<*, *>? = null
        private set

    fun getCatController(): CatController = catHold

    fun getCurrentState(): CatController.State = catHold.getState()

    /** Starts an interaction as the location's current one. */
    fun startInteraction(value: Interaction<*, *>) {
        interaction = value
        if (!value.isStarted()) value.start()
    }

    /** Drops the current interaction and frees the cat from its state. */
    fun stopActions() {
        interaction = null
        if (!catHold.isInState(CatController.State.FREE)) catHold.requestState(CatController.State.FREE)
    }

    fun getTree(): Actor = (this as VillageArena).tree
}
