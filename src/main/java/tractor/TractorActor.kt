package tractor

import character.Character
import character.CharacterRoutine
import landscape.LandscapeView
import script.spine.ScriptSpineActor
import task.DelayTask

/** The tractor: drives by on the road every minute or two. */
class TractorActor(view: LandscapeView) : Character(view, "tractor") {
    override fun createMainScript(): ScriptSpineActor = TractorScript { it.roam() }

    override fun think(routine: CharacterRoutine) {
        routine.pushCommand(DelayTask((60000L..120000L).random()))
        (routine as TractorScript).drive()
    }
}
