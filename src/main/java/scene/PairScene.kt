package scene

import app.grandpa.GrandpaActor
import character.Character
import character.CharacterRoutine
import env.Direction
import task.Task
import walk.WalkGraph

private const val AFTER = "after:"

/** A cue among a part's animations: wait until another part has played this one. */
private fun after(animation: String): String = AFTER + animation

/**
 * A scene two characters play together: it picks where (prepare), and hands out each one's part. Its
 * name is what the characters are reserved for.
 */
abstract class PairScene(val name: String, val first: Character, val second: Character) {
    var direction = 1
        protected set
    var zone = WalkGraph.Track.ROAD
        protected set
    var startX = 0f
        protected set
    private val parts = ArrayList<Part>()

    /** Meets where the first character stands, the second one coming from the side it faces. */
    open fun prepare() {
        zone = first.zone
        startX = first.worldX
        direction = if (second.worldX >= first.worldX) 1 else 2
    }

    open fun begin() {
    }

    /**
     * One character's part: it walks to its place, offset from the meeting point the way the scene
     * faces (grandpa first out of his house), turns to the other one, waits for the other parts to be in
     * place too, plays its animations and lets the character go. An after(name) among them waits until
     * another part has played that animation (or has ended).
     */
    open inner class Part(private val who: Character, private val place: Float, private vararg val animations: String) :
        CharacterRoutine("$name/${who.name}") {
        internal var arrived = false
        internal var ended = false
        internal val played = HashSet<String>()

        init {
            actor = who
            parts.add(this)
        }

        override fun onStart() {
            if (who is GrandpaActor && who.home().isInside()) {
                enqueueCallback { if (it) getVillageArena().door().setAnimation("open_home_out", false) }
                enqueueCallback { if (it) who.visible = true }
                addPlayAnimation("home_out")
                enqueueCallback { if (it) who.home().setInside(false) }
            }
            walkTo(startX + Direction.sign(direction) * place, zone.z())
            enqueueCallback { if (it) who.setDirection(if (place > 0f) Direction.opposite(direction) else direction) }
            enqueueCallback { arrived = true }
            pushCommand(UntilTask { parts.all { it.arrived } })
            for (animation in animations) {
                val cue = animation.removePrefix(AFTER)
                if (cue != animation) {
                    pushCommand(UntilTask { parts.all { it === this@Part || it.ended || cue in it.played } })
                } else {
                    addPlayAnimation(animation)
                    enqueueCallback { played.add(animation) }
                }
            }
        }

        override fun onStop() {
            arrived = true
            ended = true
            who.release()
        }
    }

    private class UntilTask(private val done: () -> Boolean) : Task() {
        override fun start() {
        }

        override fun update(dt: Float) = updateUntil(dt, done)
    }
}

/** Patty cake: grandpa and grandma clap hands face to face. */
class GrandpaDeliveryScript(grandpa: Character, grandma: Character) : PairScene("patty_cake", grandpa, grandma) {
    inner class GrandpaPart : Part(first, 0f, "patty_cake/start", "patty_cake/clap", "patty_cake/clap", "patty_cake/end")

    inner class GrandmaPart : Part(second, 90f, "patty_cake/start", "patty_cake/clap", "patty_cake/clap", "patty_cake/end")
}

/** The photo: grandpa poses, grandma steps back with the camera and takes his picture. */
class GrandmaRunScript(grandpa: Character, grandma: Character) : PairScene("photo", grandpa, grandma) {
    inner class GrandpaPart : Part(first, 0f, "photo/pose", "photo/smile", "photo/look")

    inner class GrandmaPart : Part(second, 250f, "photo/aim", "photo/shoot", "photo/look")
}

/** Snowballs: both make snowballs and throw them at each other. */
class SnowballScene(grandpa: Character, grandma: Character) : PairScene("snowball", grandpa, grandma) {
    inner class GrandpaPart : Part(first, 0f, "snowball/make", "snowball/throw", after("snowball/throw"), "snowball/hit")

    inner class GrandmaPart : Part(second, 300f, "snowball/make", after("snowball/throw"), "snowball/hit", "snowball/throw")
}

/** The swings under the apple tree (node 8): grandma swings, grandpa pushes her from behind. */
class FruitScript(grandpa: Character, grandma: Character) : PairScene("swings", grandpa, grandma) {
    init {
        startX = walk.VillageLayout.position(8).v[0]
    }

    inner class GrandpaPart : Part(first, -60f, "swings/push", "swings/push", "swings/push")

    inner class GrandmaPart : Part(second, 0f, "swings/sit_down", "swings/swing", "swings/swing", "swings/get_off")
}

/** Grandma plays with the cat: she calls and teases it, the cat jumps for her hand. */
class GrandmaCatScript(grandma: Character, cat: Character) : PairScene("cat_play_grandma", grandma, cat) {
    inner class GrandmaPart : Part(first, 0f, "cat_play/call", "cat_play/tease", "cat_play/pet")

    inner class CatPart : Part(second, 70f, after("cat_play/call"), "cat_play/jump", "cat_play/catch")
}

/** Grandpa gives the dog a treat: he takes it out, the dog begs and eats. */
abstract class DogSausageScript(name: String, grandpa: Character, dog: Character, private val grandpaAnimations: Array<String>, private val dogAnimations: Array<String>) :
    PairScene(name, grandpa, dog) {
    inner class GrandpaPart : Part(first, 0f, *grandpaAnimations)

    inner class DogPart : Part(second, 80f, *dogAnimations)
}

class SausageScene(grandpa: Character, dog: Character) :
    DogSausageScript("sausage", grandpa, dog, arrayOf("sausage/take_out", "sausage/give"), arrayOf("sausage/beg", after("sausage/give"), "sausage/eat"))

/** Sugar: grandpa tosses a lump of sugar, the dog catches it. */
class DogFetchScript(grandpa: Character, dog: Character) :
    DogSausageScript("sugar", grandpa, dog, arrayOf("sugar/take_out", "sugar/throw"), arrayOf(after("sugar/throw"), "sugar/catch", "sugar/crunch"))

/** The stick: grandpa throws it, the dog runs for it and brings it back. */
class StickScene(grandpa: Character, dog: Character) : PairScene("play_dog_stick", grandpa, dog) {
    private var stickX = 0f

    /** The stick lands 400 ahead of grandpa, the way the scene faces. */
    override fun begin() {
        stickX = startX + Direction.sign(direction) * 400f
    }

    inner class GrandpaPart : Part(first, 0f, "stick/pick_up", "stick/throw", "stick/wait", after("stick/drop"), "stick/take")

    inner class DogStickPart : Part(second, 60f, "stick/wait", after("stick/throw")) {
        override fun onStart() {
            super.onStart()
            startRunning()
            walkTo(stickX, zone.z())
            addPlayAnimation("stick/pick")
            walkTo(startX + Direction.sign(direction) * 60f, zone.z())
            addPlayAnimation("stick/drop")
        }
    }
}
