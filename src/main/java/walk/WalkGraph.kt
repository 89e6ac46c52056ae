package walk

/** The walk map's tracks: rows of the village layout that characters keep to, front to back. */
object WalkGraph {
    enum class Track(private val row: Int) {
        ROAD(0),
        BENCH(2),
        TREE(3);

        fun nodes(): List<Int> = (row * 10 until row * 10 + 10).toList()

        fun z(): Float = VillageLayout.position(row * 10).v[1]
    }
}
