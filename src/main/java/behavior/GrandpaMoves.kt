package behavior

/** Grandpa's own walk clips that his scenes choose instead of the gait's (carrying buckets, pulling the sled). */
object GrandpaMoves {
    private val animations = setOf(
        "well/walk_empty_bucket",
        "well/walk_full_bucket",
        "well/diagonal_walk_45",
        "well/diagonal_walk_from_45",
        "sled/walk",
    )

    fun getAnimations(): Set<String> = animations
}
