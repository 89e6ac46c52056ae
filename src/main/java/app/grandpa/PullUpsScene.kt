/*
 * Plays grandpa's pull-up routine using the tree actor from the landscape context. Each onPreThink
 * queues one full cycle in order: failed starts, attaching the tree to grandpa, the start, a
 * random number of repetitions, a final fail and end, then detaching the tree and ending.
 * PullUpAnimation plays the same animation name on the tree's spine player, so the tree and
 * grandpa animate together. onFinish detaches the tree if the cycle stops before the detach action
 * runs.
 */
package app.grandpa

import character.SceneSpec
import character.ScriptSceneSpec
import display.Actor
import script.Script
import task.AnimationTask
import random.Randoms as RandomUtil
import random.WeightedRandom as WeightedChoice

class PullUpsScene : GrandpaBase("grandpa_pullups") {

    inner class PullUpAnimation(animName: String) : AnimationTask(animName) {
        private val animName: String = animName

        override fun begin() {
            super.begin()
            branchNode.getSpinePlayer().setAnimation(animName)
        }
    }

    private inner class PullUpsCompanion : ScriptSceneSpec() {

        init {
            setPriority(8)
            setDuration(-1.0f)
            setLimit(1)
            setEnabled(true)
        }

        /**
         * Returns the enclosing scene itself, so every call yields the same instance instead of a
         * new one.
         */
        override fun createScript(): Script<*> = this@PullUpsScene
    }

    private val lazySpec: Lazy<SceneSpec> = lazy {
        PullUpsCompanion()
    }

    init {
        setActivity("activity_pullups")
    }

    override fun getSpec(): SceneSpec = lazySpec.value

    override fun onPreThink() {
        // Weighted number of failed attempts before the actual pull-ups
        val failPoints = arrayOf(
            0.5f to 0,
            0.2f to 1,
            0.1f to 2,
            0.05f to 3
        )
        val failIndex = WeightedChoice(failPoints).pick()
        // The range is inclusive, so failIndex + 1 start_fail animations are queued; a pick of 0
        // still queues one.
        for (i in 0..failIndex) {
            pushCommand(PullUpAnimation("pull_up/start_fail"))
        }

        pushAction(::attachBranch)

        pushCommand(PullUpAnimation("pull_up/start"))

        val repeatCount = RandomUtil.randomLong(2L, 20L)
        // Also inclusive: repeatCount + 1 repetitions are queued, e.g. 3 when repeatCount is 2.
        for (i in 0..repeatCount) {
            pushCommand(PullUpAnimation("pull_up/default"))
        }

        pushCommand(PullUpAnimation("pull_up/fail"))
        pushCommand(PullUpAnimation("pull_up/end"))
        pushAction(::removeBranch)
        pushEnd()
    }

    private fun attachBranch(it: Script<*>) {
        // Attachment waits until the tree actor reports ready, at offset 40, 170 on the
        // branch_behind_trunk slots.
        branchNode.doWhenReady { showBranchBehindTrunk(it) }
    }

    private fun showBranchBehindTrunk(it: Actor) {
        branchNode.attach(grandpa, "branch_behind_trunk", "branch_behind_trunk", 40.0f, 170.0f)
    }

    private fun removeBranch(it: Script<*>) {
        branchNode.detach(grandpa)
    }

    /**
     * Looked up from the landscape context on every access, not stored.
     */
    private val branchNode: Actor
        get() = landscapeContext().getTree()

    override fun onFinish() {
        // Covers a finish that comes before the removeBranch action ran, so the tree is not left
        // attached to grandpa.
        if (branchNode.isAttached(grandpa)) {
            branchNode.detach(grandpa)
        }
    }

    companion object Builder
}
