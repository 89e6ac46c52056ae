/*
 * Loops grandpa between idle activities, outings and visits. scheduleNextTick sets needsChoice and
 * queues a delay. The next onPreThink sees the flag and calls maybeStartEvent, which either starts
 * a planned walk or falls through to chooseNextScript. chooseNextScript makes a sequence of random
 * rolls that try a visit, a queued script, the pig pursuit and three outing types, and finally
 * makes a weighted pick from a fixed list. Without the flag, onPreThink freezes the script while
 * grandpa is off stage, or else repeats a random stand; the script cannot be cancelled and rejects
 * every activity request.
 */
package app.grandpa

import chance.WeightedChoice
import config.AppConfig
import events.ScriptEvent
import location.GrandpaLocation
import outing.ChaseScript
import outing.DogFetchScript
import outing.RoadsideScript
import rs.core.logInfo
import script.spine.ActivityResponse
import script.spine.StandCommand
import scripting.ActorScript
import scripting.RepeatScript
import site.Site
import walk.WalkPlanner

import kotlin.random.Random

class GrandpaWanderScript : GrandpaBase("grandpaWander") {
    private var needsChoice = false

    init {
        setCancelable(false)
    }

    private fun scheduleWander() {
        scheduleNextTick()
    }

    override fun onStart() {
        timer().start(elapsed())
        // When the pause option is on, no tick is scheduled, so needsChoice stays false and
        // onPreThink never picks an activity by itself.
        if (!AppConfig.instance.pauseOption().getValue()) {
            scheduleWander()
        }
    }

    override fun onActivityRequest(activityId: String): ActivityResponse {
        return ActivityResponse.REJECT
    }

    override fun onPreThink() {
        if (needsChoice) {
            needsChoice = false
            maybeStartEvent()
        } else if (!grandpa().isOnStage()) {
            setFrozen(true)
            return
        } else {
            val randomStandScript = StandCommand().apply { setRandom(true) }
            playScript(RepeatScript(randomStandScript))
        }
    }


    /**
     * Built once and reused, so every pick hands out the same instances, and GrandpaSideScript's
     * argument is drawn only once. With all entries available the weights total 28.2: Favorite
     * weighs double an ordinary entry and each Rare a tenth of one.
     */
    private val scripts: Array<Pair<Float, ActorScript>> by lazy {
        arrayOf<Pair<Float, ActorScript>>(
            1f to GrandpaPoseScript(0),
            1f to GrandpaPoseScript(1),
            1f to GrandpaPoseScript(2),
            1f to GrandpaStrollScript(),
            1f to GrandpaSpotScript(0),
            1f to GrandpaSpotScript(3),
            1f to GrandpaSpotScript(1),
            1f to GrandpaSpotScript(2),
            1f to GrandpaRestScript(),
            1f to GrandpaGazeScript(),
            1f to GrandpaWellScript(),
            1f to GrandpaStretchScript(),
            1f to GrandpaPauseScript(),
            1f to GrandpaChoreScript(),
            1f to GrandpaTinkerScript(),
            1f to GrandpaGreetScript(),
            2f to GrandpaFavoriteScript(),
            1f to GrandpaSideScript(Random.Default.nextInt(2)),
            1f to GrandpaPonderScript(),
            0.1f to GrandpaRareScript(0),
            0.1f to GrandpaRareScript(3),
            1f to GrandpaWaveScript(),
            1f to GrandpaWaitScript(),
            1f to GrandpaListenScript(),
            1f to GrandpaWatchScript(),
            1f to GrandpaPigSleddingScript(),
            1f to GrandpaNapScript(),
            1f to GrandpaHumScript(),
            1f to GrandpaRoamScript(),
        ).apply {
            forEach {
                it.second.setActor(actor())
            }
        }
    }

    override fun onEnd() {
    }

    override fun onBegin() {
    }

    // Picks the next activity, or only waits for the next tick while grandpa is unavailable.
    private fun chooseNextScript() {
        if (grandpa().home().isInside() || grandpa().isHidden()) {
            scheduleNextTick()
            return
        }
        // Reset only after the home/hidden check, so a skipped choice leaves the body as it is.
        body().reset()

        val rnd = Random.Default
        // The rolls run in order and each returns on success, so a later one is reached only when
        // every earlier roll or condition fails. For example, the 10% winter visit also needs the
        // visitor to be hidden.
        if (rnd.nextFloat() < 0.05f && !yard().visitor().isVisible) {
            yard().startVisit()
            return
        }

        if (rnd.nextFloat() < 0.1f && !yard().visitor().isVisible && season() == "winter") {
            yard().startWinterVisit()
            return
        }

        if (rnd.nextFloat() < 0.02f && grandpa().hasQueuedScript()) {
            switchTo(grandpa().takeQueuedScript())
            return
        }

        if (rnd.nextFloat() < 0.02f && !pig().isOnStage()) {
            switchTo(GrandpaPigPursuitScript())
            return
        }

        // && binds tighter than ||, so each try runs only if its own 2% roll passes, and a try
        // that returns false lets the next roll happen.
        if (rnd.nextFloat() < 0.02f && tryStartPigChase() || rnd.nextFloat() < 0.02f && tryStartRoadWalk() || rnd.nextFloat() < 0.02f && tryStartRoadSideEvent()) {
            return
        }

        val pickedScript = pickRandomScript()
        // A null pick waits for the next delay and then chooses again.
        if (pickedScript == null) {
            scheduleNextTick()
            return
        }

        logInfo("Grandpa next script randomised id=${pickedScript.scriptId()}")
        // Rebinds the shared instance to body(), replacing the actor() set when the list was
        // built.
        pickedScript.setActor(body())
        pickedScript.initialize()
        switchTo(pickedScript)
    }

    private fun maybeStartEvent() {
        // Taken on about 5% of choices, and only while the planner is idle; when the walk
        // completes, a fresh wander script is spawned.
        if (Random.Default.nextFloat() < 0.05f && !routeHelper.isBusy()) {
            routeHelper.start(routeHelper.nextWalk()) { event -> runWanderChild(event) }
            return
        }
        chooseNextScript()
    }

    private fun runWanderChild(event: ScriptEvent) {
        // A cancelled walk or a disposed grandpa ends the loop here, because no new wander script
        // is run.
        if (!event.cancelled && !grandpa().isDisposed()) {
            val child = GrandpaWanderScript()
            grandpa().runScript(child)
            child.restartChoice()
        }
    }

    private fun pickRandomScript(): ActorScript? =
        WeightedChoice(*scripts
            .filter { it.second.isAvailable() }
            .toTypedArray())
            .pick()


    private fun tryStartRoadSideEvent(): Boolean {
        // Goes on for ROAD or TREE, for BENCH on an 80% roll and for BACKYARD on a 10% roll; a
        // roll is drawn only when the kind matches.
        if (currentLocation.kind() != Site.Kind.ROAD && currentLocation.kind() != Site.Kind.TREE &&
            (currentLocation.kind() != Site.Kind.BENCH || !(Random.Default.nextFloat() < 0.8f)) &&
            (currentLocation.kind() != Site.Kind.BACKYARD || !(Random.Default.nextFloat() < 0.1f))) {
            return false
        }
        val roadScript = RoadsideScript(grandpa(), currentLocation)
        roadScript.prepare()
        // The outing is set before the reachability check and is cleared again if the destination
        // can't be reached.
        grandpa().setOuting(roadScript)

        if (currentLocation.isReachable(roadScript.destination())) {
            grandpa().setDestination(roadScript.destination())
            runChild(RepeatScript(roadScript.FollowCommand())) { runPigEvent(it) }
            return true
        }
        grandpa().setOuting(null)
        return false
    }

    private fun runPigEvent(event: ScriptEvent) {
        grandpa().stopOuting()
        grandpa().setOuting(null)
    }

    private fun tryStartPigChase(): Boolean {
        // ROAD always qualifies, TREE on an 80% roll and BACKYARD on a 10% roll; BENCH never
        // qualifies here.
        if (currentLocation.kind() != Site.Kind.ROAD && (currentLocation.kind() != Site.Kind.TREE || !(Random.Default.nextFloat() < 0.8f)) &&
            (currentLocation.kind() != Site.Kind.BACKYARD || !(Random.Default.nextFloat() < 0.1f))) {
            return false
        }
        val chaseScript = ChaseScript(grandpa(), currentLocation)
        chaseScript.prepare()
        grandpa().setOuting(chaseScript)
        if (currentLocation.isReachable(chaseScript.destination())) {
            grandpa().setDestination(chaseScript.destination())
            chaseScript.startChase()
            runChild(RepeatScript(chaseScript.FollowCommand())) { runVehicleEvent(it) }
            return true
        }
        grandpa().setOuting(null)
        return false
    }

    private fun runVehicleEvent(event: ScriptEvent) {
        grandpa().stopOuting()
        grandpa().setOuting(null)
    }

    private fun tryStartRoadWalk(): Boolean {
        if (currentLocation.kind() != Site.Kind.ROAD) return false
        val roadWalk = DogFetchScript(grandpa(), currentLocation)
        roadWalk.prepare()
        grandpa().setOuting(roadWalk)
        if (currentLocation.isReachable(roadWalk.destination())) {
            grandpa().setDestination(roadWalk.destination())
            runChild(RepeatScript(roadWalk.FollowCommand())) { runSledEvent(it) }
            return true
        }
        grandpa().setOuting(null)
        return false
    }

    private fun runSledEvent(event: ScriptEvent) {
        grandpa().stopOuting()
        grandpa().setOuting(null)
    }

    private fun scheduleNextTick() {
        val defaultRange = 20000L..30000L
        // much shorter pause in debug mode
        val range = if (AppConfig.isDebug) 1000L..1000L else defaultRange
        // Set before the delay so that the next onPreThink takes the choice branch instead of
        // standing.
        needsChoice = true
        // Drawn uniformly from 20000 to 30000 inclusive, or fixed at 1000 in debug.
        enqueueDelay(range.random(Random.Default))
    }

    /**
     * Lets a newly run wander script make its first choice right away, without a scheduled delay.
     */
    fun restartChoice() {
        maybeStartEvent()
    }

    private val currentLocation: GrandpaLocation
        get() = yard().location()
    private val routeHelper: WalkPlanner
        get() = yard().walkPlanner()

    companion object
}
