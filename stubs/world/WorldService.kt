// Stand-in for the engine (the host program): the world the landscape shows.
package world

class WorldService {
    fun getName(): String = "village"
}
