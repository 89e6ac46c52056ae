// Stand-in for the engine (the host program): a script that drives an actor.
package rs.lib.mp.gl.actor

import script.Script

open class ActorScript(parent: ActorScript?) : Script<Actor2d>(parent) {
    private var subject: Actor2d? = null

    open var actor: Actor2d
        get() = checkNotNull(subject) { "$this has no actor" }
        set(value) {
            subject = value
        }

    fun hasActor(): Boolean = subject != null
}
