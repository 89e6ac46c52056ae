package outing

import app.grandpa.GrandpaActor
import location.GrandpaLocation
import script.spine.ScriptSpineActor
import task.CallbackTask

/** Grandpa walks to the road, where the dog fetches its bone. */
class DogFetchScript(grandpa: GrandpaActor, location: GrandpaLocation) : Outing("grandpa_dog_fetch", grandpa, location) {
    override fun onArrival(script: ScriptSpineActor) {
        script.pushCommand(CallbackTask { ok -> if (ok) location.arena.dog.fetchBone() })
    }
}
