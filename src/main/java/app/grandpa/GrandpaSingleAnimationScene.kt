/*
 * Plays one given animation as a single task and, for "sleigh/idle", turns the creature randomly
 * forward. doStart runs the task list at once and then hides the actor.
 */
package app.grandpa

import task.AnimationTask
import random.Randoms as RandomUtil
import character.HeadAnims
import skeleton.Actor as Creature

internal class GrandpaSingleAnimationScene(private val animation: String) : GrandpaBase("grandpa_single_animation") {
    private val anims = arrayOf("sleigh/idle")

    override fun doFinish() {
        // Finishing only resets the animator.
        animator().reset()
    }

    override fun doStart() {
        addTask(AnimationTask(animation, false, true))
        if (animation == anims[0]) {
            creature().turn(Creature.TurnMode.RANDOM_FORWARD)
        }

        runTasks()
        actor().setVisible(false)
    }

    override fun getHeadAnimInterval(headAnim: String): Float {
        // During "sleigh/idle", the listed head animations repeat every 7 to 14 at random and any
        // other every 1.0.
        if (animation == anims[0]) {
            if (headAnim == HeadAnims.names()[1] || headAnim == "head") {
                return RandomUtil.range(
                    7.0f, 14.0f
                )
            }

            return 1.0f
        }

        return super.getHeadAnimInterval(headAnim)
    }

    companion object
}
