package grandpa

import app.grandpa.GrandpaMiniScene
import app.grandpa.GrandpaPropScene
import task.AnimationTask
import task.CallbackTask

// Grandpa's scenes that the arena's events start, each a short scene at its spot (GrandpaMiniScene).

class SunbatheScript : GrandpaMiniScene("sunbathe", 24, "sunbathe/lie_down", "sunbathe/idle", "sunbathe/idle", "sunbathe/get_up")

/** On the bench: 0 sits, 1 plays the guitar, 2 the balalayka, 3 reads a book. */
class BenchScript(kind: Int) : GrandpaPropScene(
    "bench_${KINDS[kind]}", 34, KINDS[kind].takeIf { kind > 0 }, "bench/bench_sit", "bench/${KINDS[kind]}_start", "bench/${KINDS[kind]}_idle", "bench/${KINDS[kind]}_end", "bench/bench_sit",
) {
    companion object {
        private val KINDS = arrayOf("bench", "guitar", "balalayka", "book")
    }
}

class ScytheScript : GrandpaPropScene("scythe", 16, "scythe", "scythe/start") {
    override fun queueWork() {
        super.queueWork()
        repeat(3) {
            pushCommand(CallbackTask { ok -> if (ok) soundPlayer.playSound("scythe.ogg") })
            pushCommand(AnimationTask("scythe/mow"))
        }
    }
}

class KiteScript : GrandpaMiniScene("kite", 5, "kite/launch", "kite/fly", "kite/fly", "kite/reel_in")

class MushroomScript : GrandpaMiniScene("mushroom", arrayOf(38, 39), "mushroom/search", "mushroom/pick", "mushroom/look")

class DuckScript : GrandpaMiniScene("duck", 40, "duck/crumble_bread", "duck/feed", "duck/watch")
