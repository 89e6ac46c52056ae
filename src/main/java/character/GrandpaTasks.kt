package character

import core.Skins
import task.Task

object GrandpaTasks {
    /** Dresses the actor in outfit `skin` of Skins. */
    class SkinTask(private val skin: Int) : Task() {
        override fun start() {
            owner.spineObject.skeleton.setSkin(Skins.names[skin])
            finish()
        }

        override fun getName(): String = "skin($skin)"
    }
}
