package scene

import character.Character
import walk.WalkGraph

/**
 * A scene two characters play together: it picks where (prepare), and hands out each one's part. Its
 * name is what the characters are reserved for.
 */
abstract class PairScene(val name: String, val first: Character, val second: Character) {
    var direction = 1
        protected set
    var zone = WalkGraph.Track.ROAD
        protected set
    var startX = 0f
        protected set

    /** Meets where the first character stands, the second one coming from the side it faces. */
    open fun prepare() {
        zone = first.zone
        startX = first.worldX
        direction = if (second.worldX >= first.worldX) 1 else 2
    }

    open fun begin() {
    }
}
