package app.grandpa

import rs.core.log
import character.CharacterScript
import task.Task
import task.WalkTask

/** Grandpa's house: whether he is inside, and the way in through its door (node 2). */
class GrandpaHome(private val grandpa: GrandpaActor) {
    // He starts out in the yard, shown where his routine places him
    private var inside = false

    fun isInside(): Boolean = inside

    fun setInside(value: Boolean) {
        if (inside == value) return
        inside = value
        log("[home] ${grandpa.name} ${if (value) "went in" else "came out"}")
    }

    /**
     * Goes in: his clip and the door's side by side, then he is hidden inside and the door closes
     * (unless it is to stay open). Finishes at once when he is already inside, hidden.
     */
    open class EnterCommand(private val grandpa: GrandpaActor?) : Task() {
        private var autoClose = true
        private var doorAnimation = Pair("home_in", "open_home_in")

        fun setAutoClose(value: Boolean) {
            autoClose = value
        }

        fun setDoorAnimation(value: Pair<String, String>) {
            doorAnimation = value
        }

        private val walker: GrandpaActor
            get() = grandpa ?: owner.actor as GrandpaActor

        private var walk: Task? = null

        override fun begin() {
            if (walker.home().isInside() && !walker.visible) return finish()
            // Away from the door, he walks there first
            if (owner.nav.nearest(owner.worldPosOffset()) != CharacterScript.DOOR) walk = WalkTask(CharacterScript.DOOR).also { it.begin(owner) } else enter()
        }

        private fun enter() {
            owner.animationTracks.setAnimation(0, doorAnimation.first, false)
            owner.getVillageArena().door().setAnimation(doorAnimation.second, walker.direction == 2)
        }

        override fun update(dt: Float) {
            walk?.let {
                it.update(dt)
                if (it.isFinished) walk = null.also { enter() }
                return
            }
            advanceTrack(0, dt) {
                walker.visible = false
                walker.home().setInside(true)
                if (autoClose) owner.getVillageArena().door().addAnimation("close", walker.direction == 2, false)
            }
        }

        override fun getName(): String = "enterHouse"
    }
}
