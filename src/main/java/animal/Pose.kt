package animal

/** How an animal holds itself while it does not walk, with the loop it plays then. */
enum class Pose(val animation: String) {
    STAND("stand"),
    SIT("sit/idle"),
    LIE("lie/idle"),
}
