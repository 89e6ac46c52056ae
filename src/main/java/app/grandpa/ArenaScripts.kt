package app.grandpa

import task.AnimationTask
import task.CallbackTask

// Grandpa's scenes that the arena's events start, each a short scene at its spot (GrandpaMiniScene).

/** At the easel: 0 paints the view, 1 paints grandma while she poses. */
class ArtistScript(kind: Int) : GrandpaMiniScene("artist_$kind", 18, "artist/set_easel", if (kind == 1) "artist/paint_grandma" else "artist/paint", "artist/look", "artist/fold_easel")

/** River fishing (ice fishing is WinterFishingScene): cast, wait, pull out a fish or garbage. */
class FishScript : GrandpaMiniScene("fish", 45, "fishing/cast", "fishing/wait", "fishing/wait") {
    override fun queueScene() {
        super.queueScene()
        pushCommand(AnimationTask(if (random.nextFloat() < 0.7f) "fishing/success" else "fishing/fail"))
    }

    companion object {
        /** The first is the gold fish. */
        fun fishNames(): List<String> = listOf("fish_gold", "fish_perch", "fish_pike", "fish_crucian")

        fun garbageNames(): List<String> = listOf("boot", "can", "weed")
    }
}

class SwimScript : GrandpaMiniScene("swim", 46, "swimming/get_in", "swimming/swim", "swimming/swim", "swimming/get_out_of_water")

class SpadeScript : GrandpaMiniScene("spade", 17, "spade/start") {
    override fun queueScene() {
        super.queueScene()
        repeat(3) {
            pushCommand(CallbackTask { ok -> if (ok) soundPlayer.playSound("spade.ogg") })
            pushCommand(AnimationTask("spade/dig"))
        }
    }
}

class TurnsScript : GrandpaMiniScene("turns", 3, "turns/turn", "turns/turn", "turns/bow")

class SkatingScript : GrandpaMiniScene("skating", arrayOf(40, 49, 44), "skating/glide", "skating/spin", "skating/stop")
