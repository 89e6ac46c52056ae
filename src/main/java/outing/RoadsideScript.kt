package outing

import app.grandpa.GrandpaActor
import location.GrandpaLocation
import script.spine.ScriptSpineActor
import task.PlayAnimationTask

/** Grandpa goes to the roadside and looks down the road. */
class RoadsideScript(grandpa: GrandpaActor, location: GrandpaLocation) : Outing("grandpa_roadside", grandpa, location) {
    override fun onArrival(script: ScriptSpineActor) {
        script.pushCommand(PlayAnimationTask("mini_scene/it_seemed"))
    }
}
