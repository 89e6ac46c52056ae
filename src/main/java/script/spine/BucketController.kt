package script.spine

import rs.core.log
import rs.lib.mp.spine.SpineObject
import skeleton.Actor

/** The well's bucket, which swings on the well's track 1; detaching takes it off the well. */
class BucketController(private val arena: VillageArena) {
    fun detach() {
        val well = arena.container.getChildByName("well_spn") as? Actor ?: return
        val spine = well.content as? SpineObject ?: return
        if (!spine.isDisposed()) spine.state.clearTrack(1)
        log("bucket detached")
    }
}
