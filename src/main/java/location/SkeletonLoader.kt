package location

import rs.core.log
import skeleton.Actor

/** Loads a prop skeleton as an actor in the location: its default animation loops from the start. */
class SkeletonLoader(private val location: AbstractVillageLocation) {
    fun load(owner: String, skeletonName: String, atlasName: String, defAnimation: String, scale: Float, onLoaded: (Actor) -> Unit): Actor {
        val actor = Actor(location.view)
        actor.name = skeletonName
        actor.setAtlasName(atlasName)
        actor.setSkeletonFiles(arrayOf("$skeletonName.skel"))
        actor.scale = scale
        actor.setAnimation(0, defAnimation, true)
        location.container.addChild(actor)
        log("[${location.view.getInfo().id}] $owner: loaded $skeletonName")
        onLoaded(actor)
        return actor
    }
}
