package script.spine

import character.Character
import rs.core.log
import rs.lib.mp.spine.SpineObject
import skeleton.Actor

/** Loads the arena's prop spines and hangs each on a holder actor named "<prop>_spn" in the arena. */
class ArenaSpineLoader(private val arena: VillageArena) {
    private class Load(private val path: String, private val onLoaded: (SpineObject?) -> Unit) : rs.core.task.Task() {
        override fun start() {
            val spine = SpineObject(path)
            log("[spine] loaded $path")
            onLoaded(spine)
            done()
        }
    }

    private class Holder(arena: VillageArena, name: String, private val prop: SpineObject) : Character(arena.view, name) {
        override fun createLoader(): Loader = object : Loader(this) {
            override fun load(): SpineObject = prop
        }
    }

    fun loadDoor(onLoaded: (SpineObject?) -> Unit): rs.core.task.Task = Load("village/door.skel", onLoaded)

    fun loadWell(onLoaded: (SpineObject?) -> Unit): rs.core.task.Task = Load("village/well.skel", onLoaded)

    fun loadStump(onLoaded: (SpineObject?) -> Unit): rs.core.task.Task = Load("village/stump.skel", onLoaded)

    fun loadTree(onLoaded: (SpineObject?) -> Unit): rs.core.task.Task = Load("village/tree.skel", onLoaded)

    fun loadTreeAdd(onLoaded: (SpineObject?) -> Unit): rs.core.task.Task = Load("village/tree_add.skel", onLoaded)

    fun loadSnowman(onLoaded: (SpineObject?) -> Unit): rs.core.task.Task = Load("village/snowman.skel", onLoaded)

    /** The holder actor of a prop: placed by the layout, its spine's idle looping on track 0. */
    fun attach(name: String, spine: SpineObject): Character {
        val holder: Character = Holder(arena, name, spine)
        holder.spineObject()
        spine.setAnimation(0, "idle", true)
        arena.getLayout().place(holder)
        arena.container.addChild(holder)
        log("attach $name")
        return holder
    }

    fun attachWell(spine: SpineObject) {
        attach("well_spn", spine)
    }

    fun attachStump(spine: SpineObject) {
        attach("stump_spn", spine)
    }

    /** The apple tree is a character (scenes wait for it); the wind sways it on track 1. */
    fun attachTree(spine: SpineObject): Character {
        val tree = attach("tree_spn", spine)
        spine.setAnimation(1, "wind", true)
        return tree
    }

    fun attachTreeAdd(spine: SpineObject) {
        attach("tree_add_spn", spine)
    }

    fun attachSnowman(spine: SpineObject?) {
        if (spine != null) attach("snowman_spn", spine)
    }

    /** The door's holder, for the door controller. */
    fun attachDoor(spine: SpineObject): Actor = attach("door_spn", spine)
}
