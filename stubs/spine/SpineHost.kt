// Stand-in for the engine (the host program): the native Spine runtime and its skeleton managers.
package spine

object SpineHost {
    val runtime = Runtime()

    class Runtime {
        val manager = Manager()

        // True when the manager holds no leaked skeletons; the stand-in's managers hold none
        fun checkConsistency(managerId: Long): Boolean = managerId == 0L || manager.isLive(managerId)
    }

    class Manager {
        private var nextId = 1L
        private val live = HashMap<Long, String>()

        fun createSpineManager(hostId: String): Long {
            val id = nextId++
            live[id] = hostId
            return id
        }

        fun destroySpineManager(id: Long) {
            live.remove(id)
        }

        fun isLive(id: Long): Boolean = id in live
    }
}
