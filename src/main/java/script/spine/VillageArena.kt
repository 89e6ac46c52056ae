/*
 * Builds and runs a village scene: loaded spine props, the farm actors and a table of named events
 * that start scripted scenes. doInitialize creates a spine manager for the host and registers the
 * freeze listener. onEmptyHook starts loading the door, well, stump, tree and tree-add spines,
 * plus the snowman when one was built recently or in a screenshot or test run. onAfterAttach
 * builds actors and controllers, subscribes to context, sky and weather changes and attaches the
 * loaded spines; doDetach undoes these steps and doDispose frees the spines, the asset manager and
 * the spine manager. Most start helpers nest whenIdle calls so each actor in a scene is idle
 * before it is interrupted, reserved and given its part.
 */
package script.spine

import animal.Pose
import animal.RouteScript
import assets.AssetManagers
import cat.CatActor
import cat.CatRoof
import cat.CatScript
import character.Character
import chicken.ChickenFlock
import controller.BenchController
import controller.DoorController
import cow.CowActor
import dog.DogActor
import dog.DogScript
import app.dragonfly.DragonflyLandscape
import dragonfly.DragonflyScript
import env.AppConfig
import env.AppRuntime
import env.Direction
import events.SequencerEvents
import grandma.GrandmaActor
import app.grandpa.ArtistScript
import grandpa.BenchScript
import grandpa.DuckScript
import app.grandpa.FishScript
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaAppleTree
import app.grandpa.GrandpaCoffeeScene
import app.grandpa.GrandpaPigPursuitScript
import app.grandpa.GrandpaPigSleddingScript
import app.grandpa.GrandpaShaman
import app.grandpa.GrandpaSkiScene
import app.grandpa.GrandpaWander
import app.grandpa.GrandpaWellScript
import app.grandpa.GrandpaWoodcutter
import grandpa.KiteScript
import grandpa.MushroomScript
import app.grandpa.PullUpsScene
import grandpa.ScytheScript
import app.grandpa.SkatingScript
import app.grandpa.SnowmanScene
import app.grandpa.SpadeScript
import grandpa.SunbatheScript
import app.grandpa.SwimScript
import app.grandpa.TurnsScript
import app.grandpa.WinterFishingScene
import app.grandpa.WorkoutScene
import horse.HorseActor
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import location.AbstractVillageLocation
import math.MathUtil
import math.Vector4
import names.NameHash
import pig.PigActor
import rs.core.event.DeltaEvent
import rs.core.log
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorContainer
import rs.lib.mp.gl.actor.ActorSorter
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Polyline
import rs.lib.mp.spine.SpineObject
import scene.DogFetchScript
import scene.DogSausageScript
import scene.FruitScript
import scene.GrandmaCatScript
import scene.GrandmaRunScript
import scene.GrandpaDeliveryScript
import scene.SausageScene
import scene.SnowballScene
import scene.StickScene
import scripts.RepeatScript
import sound.AmbientSounds
import spine.SpineHost
import stork.StorkFlightScript
import stork.Storks
import time.TimeUtils
import tractor.TractorActor
import tractor.TractorScript
import walk.WalkGraph
import walk.WalkMap
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/**
 * Attachment state lives in the lateinit actors and controllers, which exist only after
 * onAfterAttach; the spine fields outlive detach and are reused on the next attach.
 */
class VillageArena : AbstractVillageLocation() {
    /**
     * Moment of the last doDisappear, taken from AppRuntime.now(); doAppear sets it back to 0L
     * once more than appearTimeoutMs has passed.
     */
    private var disappearTime = 0L
    /**
     * Handle from createSpineManager in doInitialize; doDispose zeroes it before destroying the
     * manager, so a later read gives 0L.
     */
    var spineManagerId = 0L
        private set

    /**
     * The actor fields are assigned by setupScene (tree by onAfterAttach), so reading one before
     * the first attach throws UninitializedPropertyAccessException; scheduleSetup replaces them
     * with new instances when actors are frozen.
     */
    lateinit var grandpa: GrandpaActor
    lateinit var grandma: GrandmaActor
    lateinit var dog: DogActor
    lateinit var cat: CatActor
    lateinit var horse: HorseActor
    lateinit var cow: CowActor
    lateinit var pig: PigActor
    lateinit var tree: Character
    private lateinit var tractor: TractorActor
    lateinit var cat2: CatActor

    /**
     * Optional actors that doDetach disposes and sets back to null; nothing in this class assigns
     * them.
     */
    var traceA: Character? = null
    var traceB: Character? = null
    var traceC: Character? = null
    var traceD: Character? = null
    var traceE: Character? = null

    /**
     * Set by the onEmptyHook loader callbacks and kept across detach: doDetach only unhooks them
     * from their holder actors, and doDispose disposes them.
     */
    private var doorSpine: SpineObject? = null
    private var wellSpine: SpineObject? = null
    private var stumpSpine: SpineObject? = null
    var treeSpine: SpineObject? = null
        private set
    private var treeAddSpine: SpineObject? = null
    /**
     * Unlike the other spines this one may stay null: its loader callback does no null check, and
     * it is loaded only under the snowman condition.
     */
    var snowmanSpine: SpineObject? = null

    lateinit var chickenFlock: ChickenFlock
    lateinit var doorController: DoorController
    lateinit var benchController: BenchController
    /**
     * Must stay declared before walkMap: Kotlin runs property initializers in order, and walkMap's
     * initializer calls getLayout(), which reads sceneLoader.
     */
    private val sceneLoader = SceneLoader(this)
    val walkMap = WalkMap(getLayout())
    val spineRegistry = ArenaSpineLoader(this)
    /**
     * Replaced with a fresh instance on every onAfterAttach, because doDetach stops and disposes
     * the current one.
     */
    var rainEffects = AmbientSounds()
        private set
    val bucketController = BucketController(this)
    private val storkRegistry = Storks()
    private val dragonflyLandscape = DragonflyLandscape()
    /**
     * Built on first access, which here is doInitialize's setPlay call; doPauseChange then toggles
     * play, and doDispose disposes it.
     */
    val assetManager by lazy { AssetManagers.create(renderContext) }
    val morningSlots = listOf(24, 5, 0, 23, 1, 21, 22)
    val eveningSlots = listOf(39, 38, 37, 43, 15, 11, 42, 29, 30, 31, 32)
    /**
     * Name of the storm loop last set on track 0 of the tree-add spine, or empty when none;
     * cleared on attach so the first wind update sets the animation again.
     */
    private var currentAnimation = ""
    val sceneHelper = ArenaHelper(this)

    /**
     * Does nothing when the actor's trace state already matches enabled. Worked colour: red 0,
     * green 255, blue (255 × 0.2).toInt() = 51, packed as 0x00FF33.
     */
    fun setActorTrace(actor: Character, enabled: Boolean) {
        // Only a change of state does work: a trace present with enabled true, or absent with
        // enabled false, returns at once.
        val existing = actor.traceGraphics
        if ((existing != null) == enabled) {
            return
        }
        if (enabled) {
            val graphics = Polyline(landscape.projector, container)
            val channelMax = 255f
            val red = min((0.0f * channelMax).toInt(), 255)
            val green = min((channelMax * 1.0f).toInt(), 255)
            graphics.color = min((channelMax * 0.2f).toInt(), 255) or (red shl 16 or (green shl 8))
            graphics.alpha = 1.0f
            graphics.setThickness(2.0f)
            graphics.name = actor.name + "_trace"
            container.addChild(graphics)
            actor.traceGraphics = graphics
            return
        }
        // Reached only with enabled false and a trace present, so checkNotNull cannot fail here;
        // the polyline leaves the container and the actor drops its reference.
        container.removeChild(checkNotNull(actor.traceGraphics))
        actor.traceGraphics = null
    }

    override fun createScene(): DisplayObject {
        // Actors and spine holders become children of this container; doDetach and
        // updateWindAnimation find them by name.
        val container = ActorContainer()
        container.name = "arena"
        return container
    }

    override fun onEmptyHook(): Task {
        // All loads go into one CompositeTask that is started here and returned still running, so
        // the caller can wait for every spine.
        val taskList = CompositeTask()
        // The five prop callbacks throw if the loader hands back null, so a missing door, well,
        // stump, tree or tree-add spine fails during loading instead of later in onAfterAttach.
        taskList.add(spineRegistry.loadDoor { doorSpine = checkNotNull(it) })
        taskList.add(spineRegistry.loadWell { wellSpine = checkNotNull(it) })
        taskList.add(spineRegistry.loadStump { stumpSpine = checkNotNull(it) })
        taskList.add(spineRegistry.loadTree { treeSpine = checkNotNull(it) })
        taskList.add(spineRegistry.loadTreeAdd { treeAddSpine = checkNotNull(it) })
        // The snowman is loaded only when one was built within the last week or in a screenshot or
        // test run; its callback keeps a null result as is.
        if (isSnowmanRecent() || AppConfig.isScreenshotRun || AppConfig.isTestRun) {
            taskList.add(spineRegistry.loadSnowman { snowmanSpine = it })
        }
        taskList.start()
        return taskList
    }

    override fun doDetach() {
        log("[${host.id}] === VillageArena.doDetach()")
        // The door controller, built on the door spine, is disposed before that spine is unhooked
        // below.
        doorController.dispose()
        bucketController.detach()
        // Each loaded spine is taken off its holder actor before disposeChildren below, so the
        // spine objects remain for the next onAfterAttach and are disposed only in doDispose.
        detachSpine(container.getChildByName("door_spn"), doorSpine)
        detachSpine(container.getChildByName("well_spn"), wellSpine)
        detachSpine(container.getChildByName("stump_spn"), stumpSpine)
        detachSpine(container.getChildByName("tree_spn"), treeSpine)
        detachSpine(container.getChildByName("tree_add_spn"), treeAddSpine)
        traceA?.dispose()
        traceA = null
        traceB?.dispose()
        traceB = null
        traceC?.dispose()
        traceC = null
        traceD?.dispose()
        traceD = null
        traceE?.dispose()
        traceE = null
        // The snowman holder is searched at any depth and unhooked only if it is the snowman
        // spine's parent, which also skips the case where no snowman was attached.
        val snowman = container.getChildByNameOrNullRecursive("snowman_spn")
        if (snowmanSpine?.parent == snowman) {
            detachSpine(snowman, snowmanSpine)
        }
        // Container children go first; disposeActors then skips any actor whose isDisposed is
        // already true.
        container.disposeChildren()
        disposeActors()
        // These removals pair with the adds in onAfterAttach; bound references to the same
        // function on this instance compare equal, so the same listeners are removed.
        landscape.context.onChange.remove(::onDeltaChanged)
        landscape.view.skyModel.onChange.remove(::updateWindAnimation)
        landscape.view.model.weather.onChange.remove(::updateRain)
        rainEffects.stopAll()
        rainEffects.dispose()
        log("[${host.id}] === ~VillageArena.doDetach()")
    }

    override fun doDisappear() {
        log("VillageArena.doDisappear()")
        disappearTime = AppRuntime.now()
    }

    override fun doDispose() {
        log("[${host.id}] === VillageArena.doDispose()")
        // A second doDispose is an error rather than a no-op.
        if (disposed) {
            throw IllegalStateException("VillageArena is already disposed")
        }
        // Spines are disposed here, not in doDetach, since they survive between attaches;
        // disposeSpine skips null and already disposed ones.
        disposeSpine(doorSpine)
        disposeSpine(wellSpine)
        disposeSpine(stumpSpine)
        disposeSpine(treeSpine)
        disposeSpine(treeAddSpine)
        disposeSpine(snowmanSpine)
        assetManager.dispose()
        // Removes the freeze listener registered in doInitialize, so a later toggle no longer
        // reaches this instance.
        AppConfig.debug.freezeActors.remove(::scheduleSetup)
        super.doDispose()
        // The id is copied and the field zeroed before the manager is destroyed.
        val spineManagerId = this.spineManagerId
        this.spineManagerId = 0L
        // The manager is destroyed in both branches; when the consistency check fails, a runnable
        // that throws IllegalStateException is also posted to the main thread to run 500 ms later.
        if (SpineHost.runtime.checkConsistency(spineManagerId)) {
            SpineHost.runtime.manager.destroySpineManager(spineManagerId)
            log("[${host.id}] === ~VillageArena.doDispose()")
            return
        }
        AppRuntime.mainThread.postDelayed({
            throw IllegalStateException("DEFERRED 500 ms. SpineManager consistency failed")
        }, 500L)
        SpineHost.runtime.manager.destroySpineManager(spineManagerId)
        log("[${host.id}] === ~VillageArena.doDispose()")
    }

    override fun onLandscapeChanged(delta: LandscapeInfoDelta) {
        // A landscape change reloads the scene layout; onAfterAttach does the same on each attach.
        sceneLoader.update()
    }

    override fun doInitialize() {
        name = "arena"
        // First touch of the lazy asset manager; its play state follows isPlay.
        assetManager.setPlay(isPlay)
        // One spine manager per host id, destroyed in doDispose.
        spineManagerId = SpineHost.runtime.manager.createSpineManager(host.id)
        // Registers scheduleSetup so toggling the debug freeze flag rebuilds or restarts the
        // actors.
        AppConfig.debug.freezeActors.add(::scheduleSetup)
        setAnimated(true)
        addPart(storkRegistry)
        addPart(dragonflyLandscape)
    }

    override fun doPauseChange(paused: Boolean) {
        assetManager.setPlay(!paused)
    }

    override fun doSpecialEvent(id: String?): Boolean {
        // Before attach the lateinit actors are unset, so every event is refused with false.
        if (!isAttached) {
            return false
        }
        // Each known id returns true once its action is started or queued; many actions wait on
        // whenIdle, so true does not mean the scene has begun. The flags values set here are
        // passed on to the scripts unchanged.
        when (id) {
            "snowman" -> {
                val script = SnowmanScene()
                script.flags = 3u
                grandpa.startScript(script)
            }
            "sunbathe" -> {
                val script = SunbatheScript()
                script.flags = 1u
                grandpa.startScript(script)
            }
            "artist" -> grandpa.startScript(ArtistScript(0))
            "bucket" -> grandpa.startScript(GrandpaWellScript())
            "guitar" -> {
                val script = BenchScript(1)
                script.flags = 1u
                grandpa.startScript(script)
            }
            "test_cat" -> {
                // Only this branch checks the lateinit cat before using it.
                if (::cat.isInitialized) {
                    cat.whenIdle { cat.runTest() }
                }
            }
            "test_cow" -> cow.whenIdle { cow.runTest() }
            "test_dog" -> dog.whenIdle { dog.runTest() }
            "tractor" -> tractor.whenIdle {
                tractor.runScript(TractorScript {
                    it.flags = 1u
                    it.drive()
                })
            }
            "test_grandma" -> grandma.whenIdle { grandma.runTest() }
            "test_grandpa" -> grandpa.whenIdle { grandpa.runTest() }
            "scythe" -> {
                val script = ScytheScript()
                script.flags = 1u
                grandpa.startScript(script)
            }
            "sleigh" -> {
                val script = GrandpaPigSleddingScript()
                script.flags = 1u
                grandpa.startScript(script)
            }
            "swings" -> startSwings(1u)
            "grandma_cat_play" -> startGrandmaCatPlay(1u)
            "tamburin" -> {
                val script = GrandpaShaman()
                script.flags = 1u
                grandpa.startScript(script)
            }
            "patty_cake" -> startPattyCake()
            "pullups" -> tree.whenIdle {
                val script = PullUpsScene()
                script.flags = 1u
                grandpa.startScript(script)
            }
            "1" -> {
                log("1")
                val dragonfly = dragonflyLandscape.dragonfly
                dragonfly.whenIdle { dragonfly.requestScript(DragonflyScript()) }
            }
            "2" -> {
                log("2")
                storkRegistry.mate.whenIdle { storkRegistry.stork.requestScript(StorkFlightScript(false)) }
                grandma.whenIdle { }
            }
            "axe" -> grandpa.startScript(GrandpaWoodcutter())
            "cat" -> {
                cat.interrupt()
                cat.start()
            }
            "cow" -> cow.startRoutine()
            "cup" -> {
                val script = GrandpaCoffeeScene()
                script.flags = 3u
                grandpa.startScript(script)
                GrandpaCoffeeScene()
            }
            "dog" -> {
                dog.interrupt()
                dog.start()
            }
            "ski" -> grandpa.startScript(GrandpaSkiScene())
            "bone" -> dog.fetchBone()
            "book" -> {
                val script = BenchScript(3)
                script.flags = 1u
                grandpa.startScript(script)
            }
            "cart" -> {
                // Both grandpa and the horse are interrupted; the cart script is requested once
                // grandpa reports idle.
                grandpa.interrupt()
                horse.interrupt()
                grandpa.whenIdle { horse.requestScript(horse.createCartScript()) }
            }
            "clew" -> startClew(1u)
            "duck" -> grandpa.startScript(DuckScript())
            "fish" -> {
                // Season id winter picks WinterFishingScene, any other id FishScript; both get
                // flags 1u.
                val script = if (landscape.context.season.id == "winter") {
                    WinterFishingScene()
                } else {
                    FishScript()
                }
                script.flags = 1u
                grandpa.startScript(script)
            }
            "kite" -> grandpa.startScript(KiteScript())
            "milk" -> grandma.startMilking()
            "mona" -> grandma.pose(3u) {
                val script = ArtistScript(1)
                script.flags = 2u
                grandpa.startScript(script)
            }
            "swim" -> grandpa.startScript(SwimScript())
            "tree" -> {
                val script = GrandpaAppleTree()
                script.flags = 1u
                grandpa.startScript(script)
            }
            "yoga" -> {
                val script = WorkoutScene(2)
                script.flags = 1u
                grandpa.startScript(script)
            }
            "cat_roof" -> startCatRoof(1u)
            "bench" -> {
                val script = BenchScript(0)
                script.flags = 1u
                grandpa.startScript(script)
            }
            "horse" -> {
                horse.interrupt()
                // One of the three kinds in the list is picked at random for createRideScript.
                val kinds = listOf(0, 1, 6)
                horse.requestScript(horse.createRideScript(kinds.random(Random)))
            }
            "photo" -> startPhoto(1u)
            "spade" -> {
                val script = SpadeScript()
                script.flags = 1u
                grandpa.startScript(script)
            }
            "sugar" -> startSugar(1u)
            "turns" -> grandpa.startScript(TurnsScript())
            "grandma" -> grandma.whenIdle {
                grandma.interrupt()
                grandma.startRandomScript()
            }
            "balalayka" -> {
                val script = BenchScript(2)
                script.flags = 1u
                grandpa.startScript(script)
            }
            "snowball" -> startSnowball(1u)
            "mushroom" -> {
                val script = MushroomScript()
                // Flags are set to 1u only in debug builds; otherwise they are left untouched
                // here.
                if (AppConfig.isDebug) {
                    script.flags = 1u
                }
                grandpa.startScript(script)
            }
            "dog_play" -> startDogPlay(1u)
            "stork_baby" -> storkRegistry.stork.requestScript(StorkFlightScript(true))
            "thinking" -> {
                val script = GrandpaWander()
                script.flags = 1u
                grandpa.startScript(script)
            }
            "cat_fight" -> startCatFight(1u)
            "workout" -> {
                // Random.nextInt(3) yields 0, 1 or 2, so one of three workout variants is chosen
                // per event.
                val script = WorkoutScene(Random.nextInt(3))
                script.flags = 1u
                grandpa.startScript(script)
            }
            "pig_chase" -> grandpa.startScript(GrandpaPigPursuitScript())
            "sausage" -> startSausage(1u)
            "test_horse" -> horse.whenIdle { horse.runTest() }
            "skating" -> {
                val script = SkatingScript()
                script.flags = 1u
                grandpa.startScript(script)
            }
            else -> return false
        }
        return true
    }

    override fun onAfterAttach() {
        log("[${host.id}] === VillageArena.doAfterAttach()")
        // Sorting runs before setupScene adds this attach's actors.
        ActorSorter.sort(container)
        sceneLoader.update()
        // walkMap was built at construction from the layout; here it is bound to the current view.
        walkMap.attach(landscape.view)
        // Clearing the last storm level makes updateWindAnimation below set the tree-add animation
        // anew.
        currentAnimation = ""
        landscape.context.onChange.add(::onDeltaChanged)
        landscape.view.skyModel.onChange.add(::updateWindAnimation)
        // These three subscriptions are removed again in doDetach.
        landscape.view.model.weather.onChange.add(::updateRain)
        // doDetach disposed the last attach's rain sound
        rainEffects = AmbientSounds()
        // checkNotNull throws if onEmptyHook's loading has not filled the door spine, so attach
        // depends on that callback having run.
        val door = checkNotNull(doorSpine)
        doorController = DoorController(door, view)
        benchController = BenchController(view)
        // setupScene must run before startAnimations, which starts the actors it assigns.
        setupScene()
        startAnimations()
        spineRegistry.attachWell(checkNotNull(wellSpine))
        spineRegistry.attachStump(checkNotNull(stumpSpine))
        // tree is assigned only here, so the events that wait on tree need a completed attach.
        tree = spineRegistry.attachTree(checkNotNull(treeSpine))
        spineRegistry.attachTreeAdd(checkNotNull(treeAddSpine))
        // The snowman is attached when recent or when testMode is set through setTestMode;
        // snowmanSpine is passed as is.
        if (isSnowmanRecent() || testMode) {
            spineRegistry.attachSnowman(snowmanSpine)
        }
        // Applies the current wind once, without waiting for the first sky change.
        updateWindAnimation(null)
        if (AppConfig.isDebug) {
            onDebugAttach()
        }
        log("[${host.id}] === ~VillageArena.doAfterAttach()")
    }

    override fun doAppear() {
        log("VillageArena.doAppear()")
        // Example: disappearing at time t and reappearing at t plus 6 minutes in a non-debug build
        // exceeds the 5-minute timeout and resets disappearTime to 0L; at t plus 2 minutes it is
        // kept.
        if (!TimeUtils.isUnset(disappearTime) && AppRuntime.now() - disappearTime > appearTimeoutMs) {
            disappearTime = 0L
        }
    }

    /**
     * Both getters cast landscape; a landscape of another type throws ClassCastException.
     */
    fun getVillageLandscape(): VillageLandscape = landscape as VillageLandscape

    fun getVillage(): VillageLandscape = landscape as VillageLandscape

    /**
     * Delegates to sceneLoader; also called during construction by walkMap's initializer.
     */
    fun getLayout() = sceneLoader.getLayout()

    fun getBackgroundColor(): Vector4 {
        // Season id winter selects the first fixed vector, any other id the second.
        return if (view.model.season.id == "winter") {
            Vector4(0.0f, 0.0f, 0.5019608f, 0.13725491f)
        } else {
            Vector4(0.0f, 0.0f, 0.0f, 0.27450982f)
        }
    }

    // A built snowman is kept for one week.
    private fun isSnowmanRecent(): Boolean {
        // Uses the model moment's time, not AppRuntime.now(), against the saved build timestamp; a
        // difference of exactly 604800000 ms still counts, and a timestamp later than the moment
        // (negative difference) counts as recent too.
        val millis = view.model.moment.timeMillis
        val timestamp = landscape.savedState.getTimestamp("snowman_build_timestamp")
        return millis - timestamp <= 604800000L
    }

    private fun setupScene() {
        // Every call makes new actors, adds them to the container and replaces the fields;
        // scheduleSetup calls disposeActors first so the previous ones are freed.
        chickenFlock = ChickenFlock(view)
        val grandpa = GrandpaActor(view)
        container.addChild(grandpa)
        this.grandpa = grandpa
        val grandma = GrandmaActor(view)
        container.addChild(grandma)
        this.grandma = grandma
        val dog = DogActor(view)
        container.addChild(dog)
        this.dog = dog
        val cat = CatActor(view)
        container.addChild(cat)
        this.cat = cat
        val horse = HorseActor(view)
        container.addChild(horse)
        this.horse = horse
        val cow = CowActor(view)
        container.addChild(cow)
        this.cow = cow
        val pig = PigActor(view)
        this.pig = pig
        val tractor = TractorActor(view)
        container.addChild(tractor)
        this.tractor = tractor
        val cat2 = CatActor(view)
        container.addChild(cat2)
        this.cat2 = cat2
    }

    private fun onDebugAttach() {
    }

    private fun disposeActors() {
        // The chicken flock is disposed without a check; each actor is checked, so a repeated call
        // does not dispose it twice.
        chickenFlock.dispose()
        if (!dog.isDisposed) dog.dispose()
        if (!cat.isDisposed) cat.dispose()
        if (!horse.isDisposed) horse.dispose()
        if (!cow.isDisposed) cow.dispose()
        if (!pig.isDisposed) pig.dispose()
        if (!tractor.isDisposed) tractor.dispose()
        if (!grandma.isDisposed) grandma.dispose()
        if (!grandpa.isDisposed) grandpa.dispose()
        if (!cat2.isDisposed) cat2.dispose()
    }

    /**
     * Null and already disposed spines are skipped, so it works after partial loading.
     */
    private fun disposeSpine(spine: SpineObject?) {
        spine?.let {
            if (!it.isDisposed()) {
                it.dispose()
            }
        }
    }

    private fun detachSpine(holder: DisplayObject?, spine: SpineObject?) {
        // Only an undisposed Actor holder with a non-null spine is changed; anything else returns
        // without effect.
        val actor = holder as? Actor
        if (actor == null || actor.isDisposed || spine == null) {
            return
        }
        actor.removeChild(spine)
        // The holder gets an empty DisplayObject as content in place of the removed spine.
        actor.content = DisplayObject()
    }

    private fun updateRain(o: Any?) {
        // Rain starts the rain track and posts a sequencer event only on the change from not
        // playing to playing, so repeated weather updates during rain do nothing; any other
        // precipitation stops the track.
        if (view.model.weather.current.precipitation.isRain()) {
            if (!rainEffects.isPlaying("rain")) {
                rainEffects.play(AmbientSounds.Track("rain", null), 8000)
                eventHub.post(SequencerEvents.SequencerEvent("rain"))
            }
            return
        }
        rainEffects.stop("rain")
    }

    /**
     * Strength = 0.6125·v²/137.8125 = (v/15)², clamped to 0..1. Example: |v| = 7.5 gives 0.25,
     * the first storm level. |v| ≥ 15 gives 1. Below about 6.7 (strength < 0.2) no storm
     * animation is chosen.
     */
    private fun updateWindAnimation(d: DeltaEvent?) {
        // The sign sets the lean of the tree and the side the tree-add holder faces; the size sets
        // the storm level.
        val signum = Math.signum(landscape.context.windSpeed)
        val abs = Math.abs(landscape.context.windSpeed)
        // Storm strength in 0..1 derived from the wind speed.
        val strength = min(max(0.6125f * (abs * abs) / 137.8125f, 0.0f), 1.0f)
        // Without the tree spine, its state or a current track 1, nothing is updated, not even the
        // tree-add spine.
        val spine = treeSpine ?: return
        val state = spine.getState() ?: return
        val current = state.getCurrent(1) ?: return
        // Track 1 of the tree gets alpha -signum·strength: windSpeed 7.5 gives -0.25, windSpeed
        // -15 gives 1.0, calm wind gives 0.
        current.setAlpha((-signum) * strength)
        val treeAddHash = NameHash.of("tree_add_spn")
        val child = container.children.firstOrNull { it.nameHash == treeAddHash } as? Actor ?: return
        val treeAddState = treeAddSpine?.getState() ?: return
        // Positive wind faces direction 1; zero or negative wind faces 2.
        child.setDirection(if (signum > 0.0f) 1 else 2)
        var track = treeAddState.getCurrent(0)
        // Worked levels with strength (v/15)²: |v| 8 gives 0.284, level one; |v| 10 gives 0.444,
        // level two; |v| 13 gives 0.751, level three. The season here is read from the context's
        // climate.
        val animationName = if (landscape.context.climate.season.id == "winter") {
            when {
                strength < 0.2f -> ""
                strength < 0.333f -> "winter_storm_snow"
                strength < 0.666f -> "winter_storm_snow2"
                else -> "winter_storm_snow3"
            }
        } else {
            when {
                strength < 0.2f -> ""
                strength < 0.333f -> "autumn_storm_leaf"
                strength < 0.666f -> "autumn_storm_leaf2"
                else -> "autumn_storm_leaf3"
            }
        }
        // With no storm the loop is left to end, not cut, and the level is unset. setAnimation runs
        // only when the level changes, so sky updates do not restart the loop.
        if (animationName == "") {
            track?.setLoop(false)
            currentAnimation = ""
        } else if (currentAnimation != animationName) {
            currentAnimation = animationName
            track = treeAddState.setAnimation(0, animationName, true)
        }
        // The time scale goes to the current or newly set track, also while a no-storm loop winds
        // down; a null track is skipped.
        track?.setTimeScale((MathUtil.normalize(strength, 0.2f, 1.0f) * 1.2f) + 0.35f)
    }

    private fun onDeltaChanged(d: DeltaEvent?) {
        // Both casts throw if the event or its delta is of another type or null.
        val delta = (d as DeltaEvent).delta as LandscapeContextDelta
        // Only a full change or a season change refreshes the chicken flock.
        if (!delta.all && !delta.season) {
            return
        }
        chickenFlock.update()
    }

    fun scheduleSetup(frozen: Boolean) {
        // The work runs on the renderer thread, not on the thread that toggles the flag.
        renderer.threadController.post {
            // Freezing rebuilds the actors without starting them; unfreezing calls
            // startAnimations, which rechecks the flag.
            if (frozen) {
                disposeActors()
                setupScene()
            } else {
                startAnimations()
            }
        }
    }

    private fun startAnimations() {
        // Nothing starts while actors are frozen or in test or screenshot runs, so those runs keep
        // the actors still.
        if (!AppConfig.debug.freezeActors.value && !AppConfig.isTestRun && !AppConfig.isScreenshotRun) {
            grandpa.start()
            chickenFlock.play()
            grandma.start()
            dog.start()
            cat.start()
            cow.start()
            horse.start()
            tractor.start()
        }
    }

    /**
     * Runs only once grandpa and then grandma are idle; flags default to 0u for outside callers.
     */
    fun startPattyCake(flags: UInt = 0u) {
        grandpa.whenIdle {
            grandma.whenIdle {
                // Grandma is interrupted before her part runs; grandpa's part starts as a child of
                // the main script read before reserve and setScene, and both parts carry the scene
                // name, the flags and joint set to true.
                grandma.interrupt()
                val scene = GrandpaDeliveryScript(grandpa, grandma)
                scene.prepare()
                val grandpaScript = grandpa.mainScript
                grandpa.reserve(scene.name)
                grandpa.setScene(scene)
                val grandmaPart = RepeatScript(scene.GrandmaPart())
                grandmaPart.sceneName = scene.name
                grandmaPart.flags = flags
                grandmaPart.joint = true
                grandma.runScript(grandmaPart)
                val grandpaPart = RepeatScript(scene.GrandpaPart())
                grandpaPart.sceneName = scene.name
                grandpaPart.flags = flags
                grandpaPart.joint = true
                grandpaScript.startChild(grandpaPart)
            }
        }
    }

    /**
     * Same sequence as startPattyCake with GrandmaRunScript as the scene.
     */
    private fun startPhoto(flags: UInt) {
        grandpa.whenIdle {
            grandma.whenIdle {
                grandma.interrupt()
                val scene = GrandmaRunScript(grandpa, grandma)
                scene.prepare()
                val grandpaScript = grandpa.mainScript
                grandpa.reserve(scene.name)
                grandpa.setScene(scene)
                val grandmaPart = RepeatScript(scene.GrandmaPart())
                grandmaPart.sceneName = scene.name
                grandmaPart.flags = flags
                grandmaPart.joint = true
                grandma.runScript(grandmaPart)
                val grandpaPart = RepeatScript(scene.GrandpaPart())
                grandpaPart.sceneName = scene.name
                grandpaPart.flags = flags
                grandpaPart.joint = true
                grandpaScript.startChild(grandpaPart)
            }
        }
    }

    /**
     * Same sequence again with SnowballScene; flags default to 0u.
     */
    fun startSnowball(flags: UInt = 0u) {
        grandpa.whenIdle {
            grandma.whenIdle {
                grandma.interrupt()
                val scene = SnowballScene(grandpa, grandma)
                scene.prepare()
                val grandpaScript = grandpa.mainScript
                grandpa.reserve(scene.name)
                grandpa.setScene(scene)
                val grandmaPart = RepeatScript(scene.GrandmaPart())
                grandmaPart.sceneName = scene.name
                grandmaPart.flags = flags
                grandmaPart.joint = true
                grandma.runScript(grandmaPart)
                val grandpaPart = RepeatScript(scene.GrandpaPart())
                grandpaPart.sceneName = scene.name
                grandpaPart.flags = flags
                grandpaPart.joint = true
                grandpaScript.startChild(grandpaPart)
            }
        }
    }

    fun startSwings(flags: UInt) {
        // Also waits for the tree; the scene is FruitScript, started without a prepare call.
        tree.whenIdle {
            grandpa.whenIdle {
                grandma.whenIdle {
                    grandma.interrupt()
                    val scene = FruitScript(grandpa, grandma)
                    val grandpaScript = grandpa.mainScript
                    grandpa.reserve(scene.name)
                    grandpa.setScene(scene)
                    val grandmaPart = RepeatScript(scene.GrandmaPart())
                    grandmaPart.sceneName = scene.name
                    grandmaPart.flags = flags
                    grandmaPart.joint = true
                    grandma.runScript(grandmaPart)
                    val grandpaPart = RepeatScript(scene.GrandpaPart())
                    grandpaPart.sceneName = scene.name
                    grandpaPart.flags = flags
                    grandpaPart.joint = true
                    grandpaScript.startChild(grandpaPart)
                }
            }
        }
    }

    private fun startCatFight(flags: UInt) {
        // Both cats must be idle and both are interrupted, but only cat gets a script: road track,
        // a random direction 1 or 2, placed at the end of its viewport x range, then walk.
        cat.whenIdle {
            cat2.whenIdle {
                cat.interrupt()
                cat2.interrupt()
                val script = CatScript {
                    cat.setZone(WalkGraph.Track.ROAD)
                    cat.setDirection(if (Random.nextBoolean()) 1 else 2)
                    cat.worldX = cat.getViewportWorldXRange().end
                    it.walk()
                }
                script.flags = flags
                cat.runScript(script)
            }
        }
    }

    private fun startClew(flags: UInt) {
        // The cat faces 2 on the bench track and is started before grandma's playClew, both with
        // the same flags.
        grandma.whenIdle {
            cat.whenIdle {
                grandma.interrupt()
                cat.interrupt()
                cat.setDirection(2)
                cat.setZone(WalkGraph.Track.BENCH)
                val script = CatScript { it.chaseClew() }
                script.flags = flags
                cat.runScript(script)
                grandma.playClew(flags)
            }
        }
    }

    private fun startGrandmaCatPlay(flags: UInt) {
        grandma.whenIdle {
            cat.whenIdle {
                grandma.interrupt()
                cat.interrupt()
                val scene = GrandmaCatScript(grandma, cat)
                grandma.reserve(scene.name)
                grandma.setScene(scene)
                // Only flags exactly 1u give the cat the scene's part; any other value keeps the
                // cat out and, if it is not available for cat_play_grandma, cancels its script,
                // releases it, parks it idle at the tree facing 2 and throws IllegalStateException
                // if it is still unavailable.
                if (flags == 1u) {
                    val script = CatScript()
                    script.sceneName = scene.name
                    script.setPart(scene.CatPart())
                    cat.runScript(script)
                } else if (!cat.isAvailableFor("cat_play_grandma")) {
                    cat.script?.cancel()
                    cat.release()
                    cat.setDirection(2)
                    cat.setZone(WalkGraph.Track.TREE)
                    cat.runScript(CatScript { it.idle() })
                    if (!cat.isAvailableFor("cat_play_grandma")) {
                        throw IllegalStateException("cat is not allowed to play")
                    }
                }
                // Grandma's part runs in both branches, under the scene name and without the joint
                // flag.
                val grandmaPart = RepeatScript(scene.GrandmaPart())
                grandmaPart.sceneName = scene.name
                grandmaPart.flags = flags
                grandma.runScript(grandmaPart)
            }
        }
    }

    private fun startCatRoof(flags: UInt) {
        // The cat is not waited on: requestScript receives a script that runs the roof route as a
        // sub-script, both with the same flags.
        val script = CatScript { wander ->
            val routeScript = RouteScript(CatRoof.Route())
            routeScript.flags = flags
            wander.runSubScript(routeScript)
        }
        script.flags = flags
        cat.requestScript(script)
    }

    private fun startSausage(flags: UInt) {
        grandpa.whenIdle {
            dog.whenIdle {
                // The scene name is a literal here, not scene.name, and is used to reserve both
                // actors.
                val sceneName = "dog_eats_sausage"
                dog.interrupt()
                dog.setZone(WalkGraph.Track.ROAD)
                val scene: DogSausageScript = SausageScene(grandpa, dog)
                scene.prepare()
                val grandpaScript = grandpa.mainScript
                grandpa.reserve(sceneName)
                grandpa.setScene(scene)
                // Bit 0 of flags picks the branch, so 1u and 3u both take it: the dog is reserved
                // and runs the dog part with a DogWaitScript sub-script whose callback releases
                // the dog. Otherwise the dog idles facing opposite the scene direction in the
                // scene zone, and when that script finishes, check throws IllegalStateException
                // unless the dog is available for the scene name.
                if ((flags and 1u) != 0u) {
                    dog.setPose(Pose.STAND)
                    dog.reserve(sceneName)
                    val dogScript = DogScript()
                    dogScript.setPart(scene.DogPart())
                    dogScript.runSubScript(DogWaitScript(flags, this, sceneName)) { dog.release() }
                    dog.runScript(dogScript)
                } else {
                    dog.setPose(Pose.STAND)
                    dog.setDirection(Direction.opposite(scene.direction))
                    dog.setZone(scene.zone)
                    dog.runScript(DogScript {
                        it.idle()
                        it.addFinishListener { check(dog.isAvailableFor(sceneName)) }
                    })
                }
                // Grandpa's part runs as a child of his main script; its callback releases
                // grandpa.
                val grandpaPart = RepeatScript(scene.GrandpaPart())
                grandpaPart.flags = flags
                grandpaScript.startChild(grandpaPart) { grandpa.release() }
            }
        }
    }

    private fun startDogPlay(flags: UInt) {
        grandpa.whenIdle {
            dog.whenIdle {
                val sceneName = "play_dog_stick"
                dog.interrupt()
                val zone = WalkGraph.Track.ROAD
                dog.setZone(zone)
                val scene = StickScene(grandpa, dog)
                scene.prepare()
                val grandpaScript = grandpa.mainScript
                grandpa.reserve(sceneName)
                grandpa.setScene(scene)
                // Facing opposite the scene direction holds in the bit-0 branch; the other branch
                // turns the dog to the scene direction.
                dog.setDirection(Direction.opposite(scene.direction))
                if ((flags and 1u) != 0u) {
                    dog.reserve(sceneName)
                    val dogScript = DogScript()
                    dogScript.flags = flags
                    dogScript.setPart(scene.DogStickPart())
                    dog.runScript(dogScript)
                } else {
                    dog.setZone(zone)
                    dog.setDirection(scene.direction)
                    // Places the dog 200 units from the scene start along the scene direction:
                    // startX 500 and a sign of -1 give 300.
                    dog.worldX = scene.startX + Direction.sign(scene.direction) * 200.0f
                    dog.runScript(DogScript {
                        it.setPose(Pose.SIT)
                        it.addFinishListener { check(dog.isAvailableFor(sceneName)) }
                    })
                }
                // begin runs after the dog is set up in either branch and before grandpa's part
                // starts.
                scene.begin()
                val grandpaPart = RepeatScript(scene.GrandpaPart())
                grandpaPart.flags = flags
                grandpaScript.startChild(grandpaPart) { grandpa.release() }
            }
        }
    }

    private fun startSugar(flags: UInt) {
        grandpa.whenIdle {
            dog.whenIdle {
                // Uses the same literal scene name as startSausage for the reservations.
                val sceneName = "dog_eats_sausage"
                dog.interrupt()
                dog.setZone(WalkGraph.Track.ROAD)
                val scene: DogSausageScript = DogFetchScript(grandpa, dog)
                scene.prepare()
                val grandpaScript = grandpa.mainScript
                grandpa.reserve(sceneName)
                grandpa.setScene(scene)
                dog.setDirection(Direction.opposite(scene.direction))
                // Bit 0 again picks the branch: with it the dog is reserved and its part gets a
                // DogGuardScript sub-script, with no release callback here; without it the dog
                // idles and the finish check applies.
                if ((flags and 1u) != 0u) {
                    dog.reserve(sceneName)
                    val dogScript = DogScript()
                    dogScript.setPart(scene.DogPart())
                    dogScript.runSubScript(DogGuardScript(flags, this, sceneName))
                    dog.runScript(dogScript)
                } else {
                    dog.runScript(DogScript {
                        it.idle()
                        it.addFinishListener { check(dog.isAvailableFor(sceneName)) }
                    })
                }
                val grandpaPart = RepeatScript(scene.GrandpaPart())
                grandpaPart.flags = flags
                grandpaScript.startChild(grandpaPart) { grandpa.release() }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance; here only onAfterAttach reads it, to decide on attaching the
         * snowman.
         */
        private var testMode = false
        /**
         * 5000 ms in debug builds, 300000 ms (five minutes) otherwise.
         */
        private val appearTimeoutMs = if (AppConfig.isDebug) 5000L else 5 * 60000L

        fun setTestMode(enabled: Boolean) {
            testMode = enabled
        }
    }
}
