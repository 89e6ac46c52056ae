/*
 * Replays whatever clip is current on track 0, times more times, restarting it whenever the track
 * completes or empties.
 */
package task

/** Plays the animation on track 0 again, the given number of times. */
class PlayAnimAction(private val times: Int) : Task() {
    private var left = times
    private var name = ""

    override fun begin() {
        name = owner.spineObject.state.getCurrent(0)?.animationName ?: return finish()
        replay()
    }

    private fun replay() {
        // Post-decrement: with times 2 it plays twice, and the third call finishes; zero or
        // negative finishes at once.
        if (left-- <= 0) return finish()
        owner.animationTracks.setAnimation(0, name, false)
    }

    override fun update(dt: Float) {
        val entry = owner.spineObject.state.getCurrent(0)
        if (entry == null || entry.isComplete()) replay()
    }

    override fun getDescription(): String = "replay($name, $times)"
}
