package task

import skeleton.Actor

/** Puts the actor back to standing: the upper tracks cleared, "stand" on track 0. */
class ResetAction : Task() {
    override fun begin() {
        for (track in 1 until Actor.TRACKS) owner.spineActor.clearTrack(track)
        owner.animationTracks.setAnimation(0, "stand", true)
        finish()
    }
}
