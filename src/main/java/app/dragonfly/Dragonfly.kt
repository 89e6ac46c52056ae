/*
 * A pooled dragonfly spine actor. The constructor sets its atlas, skeleton file and 0.15 scale,
 * onStart loops the flight animation on track 1, and doDispose clears that track after the base
 * disposal. Scripts give it a weighted random skin and hand it back to its landscape's pool when
 * they are done.
 */
package app.dragonfly

import actor.Actor
import random.WeightedRandom

class Dragonfly(part: DragonflyLandscape) : Actor(part.actorContext) {
    private val owner: DragonflyLandscape

    init {
        this.owner = part
        name = "dragonfly"
        isInteractive = false
        this.setAtlasName("dragonfly")
        this.setLoader(this.createLoader())
        this.setSkeletonFiles(arrayOf<String>("dragonfly_skins.skel"))
        scale = 0.15f
    }

    private fun playFlightTrack() {
        this.setAnimation(1, "tracks/fly", true)
    }

    private fun stopFlight() {
        this.clearTrack(1)
    }

    override fun onShow() {
        this.visible = true
    }

    override fun onStart() {
        this.playFlightTrack()
    }

    override fun doDispose() {
        super.doDispose()
        this.stopFlight()
    }

    fun randomizeSkin() {
        val skeleton = this.spineObject().skeleton
        // Black has the largest weight, 0.7, and yellow the smallest, 0.1.
        skeleton.setSkin(
            WeightedRandom(
                0.7f to "black",
                0.3f to "blue",
                0.3f to "green",
                0.2f to "red",
                0.1f to "yellow"
            ).pick()
        )
    }

    fun returnToPool() {
        owner.releaseActor(this)
    }
}
