// Stand-in for the engine (the host program): a part of the landscape, with the lifecycle the host drives.
// A part may hold parts of its own; they share its host, context and view.
package scene

import host.Art
import host.LandscapeHost
import landscape.Camera
import landscape.Delta
import landscape.LandscapeContext
import landscape.LandscapeView
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiRoot
import spec.ChildSpec

// clipName names the part's clip in the art; null means the part has no clip.
open class Landscape(val clipName: String? = null) {
    lateinit var landscapeContext: LandscapeContext
        private set
    lateinit var host: LandscapeHost
        private set
    // The part's clip, null until attached or when the art lacks it
    var root: DisplayObject? = null
        private set
    // Where the part's display objects live: its clip, its scene, or an empty container
    var container = Container()
        private set
    var enabled = true
    val groupScale = 1f
    var name: String? = clipName
    var isAttached = false
        private set
    var disposed = false
        protected set
    var isPlay = true
        private set
    var isAnimated = false
        private set
    val savedState = SavedState()
    private val childSpecs = ArrayList<ChildSpec>()
    private val parts = ArrayList<Landscape>()
    private var owner: Landscape? = null
    private var ownView: LandscapeView? = null
    private var started = false
    private var visible = false

    // The landscape this part belongs to: the top of its parts
    val landscape: Landscape
        get() = owner?.landscape ?: this
    val context: LandscapeContext
        get() = landscapeContext
    val season: landscape.Season
        get() = landscapeContext.season
    val view: LandscapeView
        get() {
            val top = landscape
            return top.ownView ?: LandscapeView(top, landscapeContext).also { top.ownView = it }
        }
    // What the part's actors are made with
    val actorContext: LandscapeView
        get() = view
    val projector: Camera
        get() = view.getCamera()
    val stage: PixiRoot
        get() = PixiRoot.get()
    val renderer
        get() = stage.renderer
    val renderContext
        get() = renderer

    fun addChildSpec(spec: ChildSpec) {
        childSpecs.add(spec)
    }

    fun isActive(): Boolean = started && visible

    fun setAnimated(value: Boolean) {
        isAnimated = value
    }

    fun addPart(part: Landscape) {
        parts.add(part)
        part.owner = this
        if (isAttached) attachPart(part)
    }

    fun attach(host: LandscapeHost, clip: DisplayObject?) {
        this.host = host
        landscapeContext = host.context
        root = clip
        val scene = clip ?: createScene()
        if (scene is Container) {
            container = scene
        }
        onInit()
        container.name = name
        started = true
        isAttached = true
        for (part in parts.toList()) {
            attachPart(part)
        }
    }

    private fun attachPart(part: Landscape) {
        part.attach(host, part.clipName?.let { Art.loadClip(it) })
        container.addChild(part.container)
        part.setVisible(visible)
    }

    // The part's own display tree when it has no clip; null for an empty container
    protected open fun createScene(): DisplayObject? = null

    fun setVisible(value: Boolean) {
        if (visible == value) {
            return
        }
        visible = value
        onVisibilityChanged(value)
        parts.forEach { it.setVisible(value) }
    }

    fun setPlay(value: Boolean) {
        if (isPlay == value) return
        isPlay = value
        onPauseChange(!value)
        parts.forEach { it.setPlay(value) }
    }

    fun update(delta: Delta) {
        onUpdate(delta)
        parts.forEach { it.update(delta) }
    }

    // A special event by id (from the host's commands); true once a part has handled it
    open fun specialEvent(id: String?): Boolean = parts.any { it.specialEvent(id) }

    // Detaches the part: a later attach starts it again, its saved state kept
    fun stop() {
        started = false
        isAttached = false
        parts.forEach {
            it.stop()
            container.removeChild(it.container)
        }
        onStop()
    }

    fun dispose() {
        parts.forEach { it.dispose() }
        onDispose()
    }

    protected open fun onInit() {
    }

    protected open fun onUpdate(delta: Delta) {
    }

    protected open fun onVisibilityChanged(visible: Boolean) {
    }

    protected open fun onPauseChange(paused: Boolean) {
    }

    protected open fun onStop() {
    }

    protected open fun onDispose() {
    }

    // What the landscape keeps between runs
    inner class SavedState {
        private val stamps = HashMap<String, Long>()

        fun getTimestamp(key: String): Long = stamps[key] ?: 0L

        // The timestamps by key, set to the current time
        val timestamps: SavedState
            @JvmName("timestampsOf") get() = this

        // On the landscape's moment, the time its parts read
        fun setGmtTimestamp(key: String) = setTimestamp(key, landscapeContext.moment.timeMillis)

        fun setTimestamp(key: String, value: Long) {
            stamps[key] = value
        }
    }
}
