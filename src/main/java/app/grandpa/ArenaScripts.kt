package app.grandpa

import events.EventHub
import task.AnimationTask
import task.CallbackTask

// Grandpa's scenes that the arena's events start, each a short scene at its spot (GrandpaMiniScene).

/** A mini scene done with a prop (if any) in hand: taken as its work starts, put away after it. */
open class GrandpaPropScene(id: String, node: Int, private val prop: String?, vararg anims: String) : GrandpaMiniScene(id, node, *anims) {
    final override fun queueScene() {
        pushCommand(CallbackTask { ok -> if (ok && prop != null) props.attach(0, 0, prop, null, 0f, 1f) })
        queueWork()
        pushCommand(CallbackTask { prop?.let { props.detach(it) } })
    }

    protected open fun queueWork() = super.queueScene()

    /** Rain: the prop is put away before the umbrella is taken. */
    override fun onEvent(e: EventHub.Event) {
        if (e.name == "rain") prop?.let { props.detach(it) }
        super.onEvent(e)
    }
}

/** At the easel: 0 paints the view, 1 paints grandma while she poses. */
class ArtistScript(kind: Int) : GrandpaPropScene("artist_$kind", 18, "easel", "artist/set_easel", if (kind == 1) "artist/paint_grandma" else "artist/paint", "artist/look", "artist/fold_easel")

/** River fishing (ice fishing is WinterFishingScene): cast, wait, pull out a fish or garbage. */
class FishScript : GrandpaMiniScene("fish", 45, "fishing/cast", "fishing/wait", "fishing/wait") {
    override fun queueScene() {
        super.queueScene()
        pushCommand(AnimationTask(if (random.nextFloat() < 0.7f) "fishing/success" else "fishing/fail"))
    }

    companion object {
        /** The first is the gold fish. */
        fun fishNames(): List<String> = listOf("gold_fish", "perch_fish", "pike_fish", "crucian_fish")

        fun garbageNames(): List<String> = listOf("boot", "can", "weed")
    }
}

class SwimScript : GrandpaMiniScene("swim", 46, "swimming/get_in", "swimming/swim", "swimming/swim", "swimming/get_out_of_water")

class SpadeScript : GrandpaPropScene("spade", 17, "spade", "spade/start") {
    override fun queueWork() {
        super.queueWork()
        repeat(3) {
            pushCommand(CallbackTask { ok -> if (ok) soundPlayer.playSound("spade.ogg") })
            pushCommand(AnimationTask("spade/dig"))
        }
    }
}

class TurnsScript : GrandpaMiniScene("turns", 3, "turns/turn", "turns/turn", "turns/bow")

class SkatingScript : GrandpaMiniScene("skating", arrayOf(40, 49, 44), "skating/glide", "skating/spin", "skating/stop")
