package controller

import landscape.LandscapeView
import rs.core.log
import rs.lib.mp.spine.SpineObject
import script.spine.VillageLandscape

/** Grandpa's house door: hangs the door spine in the arena and plays its clips, mirrored like who opens it. */
class DoorController(private val spine: SpineObject, view: LandscapeView) {
    private val holder = (view.getLandscape() as VillageLandscape).getArena().spineRegistry.attachDoor(spine)

    fun setAnimation(name: String, mirrored: Boolean) {
        holder.setDirection(if (mirrored) 2 else 1)
        spine.setAnimation(0, name, false)
    }

    fun addAnimation(name: String, mirrored: Boolean, loop: Boolean) {
        holder.setDirection(if (mirrored) 2 else 1)
        spine.state.addAnimation(0, name, loop, 0f)
    }

    fun dispose() {
        if (!spine.isDisposed()) spine.state.clearTracks()
        log("door controller disposed")
    }
}
