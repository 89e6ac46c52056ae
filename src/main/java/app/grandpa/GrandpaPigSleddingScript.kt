/*
 * Sends grandpa sledding through a fixed list of yard nodes in winter, with the pig riding along.
 * onBegin sets the route, ties the sled animation's speed to the skeleton, starts him just off a
 * random screen edge and attaches the sled skeleton carrying the pig slot. Once the pig is ready,
 * onAttach adds it to the layer with its idle and wave sequence. onThink copies grandpa's
 * direction and position to the pig on each think, and onEnd releases the pig and detaches its
 * mesh.
 */
package app.grandpa

import command.ExitCommand
import command.GoToCommand
import geom.Point
import paint.ColorTransforms

import kotlin.random.Random

class GrandpaPigSleddingScript : GrandpaBase("grandpa_pig_sledding") {

    private val sledAnimationNames = arrayOf("sled/walk")
    private val sledEndNodes = arrayOf(24, 22)

    override fun isAvailable(): Boolean {
        return super.isAvailable() && season() == "winter"
    }

    override fun onPreThink() {
        enqueue(ExitCommand())
    }

    /**
     * Ignores both arguments: every walk uses the one sled animation, which is the name the speed
     * provider in onBegin matches.
     */
    override fun walkAnimation(
        direction: Float,
        startFromCurrentDirection: Boolean
    ): String {
        return sledAnimationNames[0]
    }

    override fun onAttach() {
        super.onAttach()
        pig().onReady {
            startSledding()
        }
    }

    override fun onEnd() {
        pig().release()
        // detach pig mesh
        body().removeSkeletonFromSlot("pig")
    }

    override fun onBegin() {
        setSpots(yard().spotMap().resolve(listOf(24, 5, 0, 23, 1, 21, 22)))
        // Only the sled walk gets a speed from the skeleton; any other animation name yields NaN.
        skeleton().setSpeedProvider({ animationName, verticalAngle ->
            when (animationName) {
                sledAnimationNames[0] -> skeleton().walkSpeed()
                else -> Float.NaN
            }
        })
        resetPosition()
        // Type 0 starts at screen x 0, moves 35 left, faces 2 and heads to node 24 offset by 100.
        // Type 1 mirrors this from the right edge to node 22 offset by -100.
        val startType = randomizer().nextInt(2)
        when (startType) {
            0 -> {
                val start = Point(0f, 0f)
                repeat(5, {
                    val pt = ground().project(Point(actor().worldX, actor().worldZ))
                    actor().setWorldZ(pt.coords()[1])
                    actor().setScreenX(content().globalToLocal(start).coords()[0])
                })
                actor().worldX = actor().worldX - 35f
                face(2)
                enqueue(GoToCommand(sledEndNodes.first(), Point(100f, 0f), true))
            }

            1 -> {
                val start = Point(landscape().view()
                    .area.width(), 0f)
                repeat(5, {
                    val pt = ground().project(Point(actor().worldX, actor().worldZ))
                    actor().setWorldZ(pt.coords()[1])
                    actor().setScreenX(content().globalToLocal(start).coords()[0])
                })
                actor().worldX = actor().worldX + 35f
                face(1)
                enqueue(GoToCommand(sledEndNodes.last(), Point(-100f, 0f), true))
            }

            else -> throw kotlin.Exception("Unknown start type: $startType")
        }

        // Picks at random whether 1 or -1 is passed as the side value when attaching the sled.
        val side = if (Random.Default.nextFloat() < 0.5f) 1f else -1f
        body().attachSkeleton("sled", "sled", 1f, side, 0f, 0f, 0f, -5f, 0f, 0f, false, "pig")

        bodySpine().setSlotColorTransform("wite", ColorTransforms.tint(1f))
        bodySpine().setUseCulling(false)
    }

    // The pig goes with grandpa's sled
    override fun onThink(dt: Long) {
        pig().setDirection(actor().getDirection())
        pig().setWorldPosition(actor().getWorldPosition())
    }

    private fun startSledding() {
        // With the yard closed, the pig is never added to the layer or animated.
        if (yard().closed) return
        yard().layer().addChild(pig())
        val spineObject = pig().spine()
        spineObject.setPlaying(true)
        // queue idle loops, a wave, then idle forever
        for (i in 0 until 3) {
            // The first call passes false as its last argument and the later ones pass true; only
            // the final idle call loops.
            spineObject.setAnimation(0, "sled/idle", false, i > 0)
        }
        spineObject.setAnimation(0, "sled/wave", false, true)
        spineObject.setAnimation(0, "sled/idle", true, true)
    }

    companion object
}
