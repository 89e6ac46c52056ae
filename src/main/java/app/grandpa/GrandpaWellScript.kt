/*
 * Sends grandpa to well node 33 and plays the water-drawing animation in step with the well's own
 * spine. He then walks to node 2, pauses and re-enters home with a well-specific door animation
 * before exiting. walkAnimation, the speed provider, transitionDelay and homeExitAnimation replace
 * the base animation choices for this trip. TakeWaterAction holds the queue until the drawing
 * ends.
 */
package app.grandpa

import command.Command
import command.ExitCommand
import command.GoToCommand
import command.PauseCommand
import geom.Point
import parts.Actor

import rs.lib.mp.spine.SpineObject

class GrandpaWellScript : GrandpaBase("grandpa_well") {

    override fun walkAnimation(
        direction: Float,
        startFromCurrentDirection: Boolean
    ): String {
        // Applies only while the current action is "walk". A direction under 20 picks the bucket
        // walk, empty when facing 1 and full otherwise; larger values pick the diagonal walk, into
        // or out of 45 depending on startFromCurrentDirection.
        if (skeleton().currentAction() == "walk") {
            return if (startFromCurrentDirection) {
                if (direction < 20) {
                    if (facing() == 1) "well/walk_empty_bucket" else "well/walk_full_bucket"
                } else {
                    "well/diagonal_walk_45"
                }
            } else {
                if (direction < 20) {
                    if (facing() == 1) "well/walk_empty_bucket" else "well/walk_full_bucket"
                } else {
                    "well/diagonal_walk_from_45"
                }
            }
        }
        return super.walkAnimation(direction, startFromCurrentDirection)
    }

    override fun onBegin() {
        setDelay(0f)
        skeleton().setSpeedProvider({ animationName, verticalAngle ->
            if (animationName.startsWith("well/") && animationName.contains("walk")) {
                // Well walk animations move at the skeleton's walk speed times its speed scale;
                // all other animations get NaN.
                skeleton().walkSpeed() * skeleton().speedScale()
            } else {
                Float.NaN
            }
        })
        // If already placed, he is set directly at node 33 facing 1; otherwise he leaves home and
        // walks straight there.
        if (isPlaced(1)) {
            face(1)
            placeAt(33)
        } else {
            leaveHome(1)
            val goToWell = GoToCommand(33)
            goToWell.setDirect(true)
            enqueue(goToWell)
        }

        enqueue(TakeWaterAction())
        enqueue(GoToCommand(2))
        enqueue(PauseCommand())

        val returnHome = GrandpaHome.EnterCommand(grandpa())
        returnHome.setAutoClose(false)
        returnHome.setDoorAnimation(Pair("well/home_in_45", "open_home_in_well"))
        enqueue(returnHome)
        enqueue(ExitCommand())
    }

    override fun transitionDelay(cur: String, next: String): Float {
        if (next.contains("home_out")) {
            return 0f
        }
        if (next.contains("home_in_45")) {
            return 0.25f
        }
        return super.transitionDelay(cur, next)
    }

    override fun homeExitAnimation(direction: Int): Pair<String, String> {
        face(1)
        // Any direction other than 1 throws IllegalArgumentException, after face(1) has already
        // run.
        require(direction == 1)
        return Pair("well/home_out", "open_home_out")
    }

    inner class TakeWaterAction : Command() {
        override val id: String
            get() = "takeWater"

        override fun start() {
            animator().play(
                0,
                "well/take_water",
                false
            )
            wellSpine.setAnimation(0, "animation", false, false)
            anchor().position().apply {
                val origin = Point(0f)
                coords()[0] = origin.coords()[0]
                coords()[2] = origin.coords()[1]
            }
        }

        override fun tick(dt: Float) {
            val entry = skeleton().tracks()[0]
            val wellEntry = wellSpine.getState().getCurrent(0)
            if (entry != null && wellEntry != null) {
                // Driving the well's track from grandpa's track time on each tick keeps both
                // animations in step.
                wellEntry.trackTime = entry.getTrackTime()
            }
            // Finishes once track 0 is empty or its animation is complete, so the queue moves on
            // to node 2.
            if (entry == null || entry.isComplete()) {
                finish()
            }
        }

    }

    private val wellSpine: SpineObject
        get() = wellActor.spine()

    /**
     * Looked up by name on every access; the cast throws if no Actor named well_spn is found.
     */
    private val wellActor: Actor
        get() = content().getChildByName("well_spn") as Actor

    companion object
}
