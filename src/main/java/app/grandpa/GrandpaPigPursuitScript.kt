/*
 * Runs grandpa across the yard with the pig chasing him, playing pig sounds along the way. Once
 * the pig is ready, onAttach adds it to the yard layer looping "run". onBegin places grandpa just
 * off one screen edge and sends him to the first or last spot of a randomly chosen list. onTick
 * keeps the pig 200 units to one side of him, and onEnd releases the pig.
 */
package app.grandpa

import chance.HistoryRandom
import command.EndCommand
import command.GoToCommand
import command.WalkStyleCommand
import config.Direction
import geom.Point

import kotlin.random.Random

class GrandpaPigPursuitScript : GrandpaBase("grandpa_pig_pursuit") {

    override fun onPreThink() {
        enqueue(EndCommand())
    }

    private var nextSoundTime = 0f
    private val pigSpots by lazy {
        if (randomizer().nextBoolean()) yard().nearSpots() else yard().farSpots()
    }
    private val soundRandom = HistoryRandom(2)
    override fun onAttach() {
        pig().onReady {
            yard().layer().addChild(pig())
            pig().spine().setAnimation(0, "run", true)
        }
    }

    override fun onEnd() {
        pig().release()
    }

    override fun onBegin() {
        setSpots(yard().spotMap().resolve(pigSpots))
        walkOffset().coords()[1] = -30f

        resetPosition()
        enqueue(WalkStyleCommand("run"))
        grandpa().setSpeed(10f)
        // Maps 0 or 1 to -1 or 1. With 1, grandpa starts at screen x 0, is pushed 240 further the
        // other way, faces the sign's direction and heads for the first spot.
        val direction = randomizer().nextInt(2) * 2 - 1
        val start = Point(if (direction > 0) 0f else landscape().view()
            .area.width(), 0f)

        // Each of the five passes projects the position the previous pass set, then sets screen X
        // again.
        repeat(5, {
            val pt = ground().project(actor().getWorldPositionXZ())
            actor().setWorldZ(pt.coords()[1] + walkOffset().coords()[1])
            actor().setScreenX(content().globalToLocal(start).coords()[0])
        })
        actor().worldX -= (direction * 240f)
        face(Direction.fromSign(direction))
        enqueue(GoToCommand(if (direction > 0) pigSpots.first()
        else pigSpots.last()))

    }

    override fun onTick(dt: Long) {
        if (elapsed() > nextSoundTime) {
            val soundIndex = soundRandom.next(5) + 1
            sounds().play("pig$soundIndex.ogg")
            // The next sound comes 1 to 3 later, since nextInt's upper bound is exclusive.
            nextSoundTime = elapsed() + Random.Default.nextInt(1, 4)
        }
        pig().isVisible = true
        pig().setDirection(actor().getDirection())
        pig().setWorldPosition(actor().getWorldPosition())
        // When facing() is 2 the pig sits 200 higher on X, otherwise 200 lower.
        if (facing() == 2) {
            pig().worldX += 200
        } else {
            pig().worldX -= 200
        }
    }

    companion object
}
