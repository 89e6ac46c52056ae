package task

import character.CharacterScript

/**
 * Comes out of grandpa's house at the door (node 2) to the given side, with the door's clip beside his;
 * finishes at once when he is out and shown.
 */
open class ExitHouseTask(private val direction: Int = 1) : Task() {
    override fun begin() {
        val scene = owner as CharacterScript
        if (!scene.home().isInside() && owner.actor.visible) return finish()
        val (animation, doorAnimation) = scene.homeExitAnimation(direction)
        scene.setPositionToNode(CharacterScript.DOOR)
        scene.setCurrentCell(CharacterScript.DOOR)
        owner.setDirectionAndUpdate(direction)
        owner.actor.visible = true
        owner.animationTracks.setAnimation(0, animation, false)
        scene.village().door().setAnimation(doorAnimation, direction == 2)
        scene.home().setInside(false)
    }

    override fun update(dt: Float) {
        advance(0, dt)
    }

    override fun getName(): String = "exitHouse"
}
