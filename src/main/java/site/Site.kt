package site

/** A part of grandpa's yard: its kind and the walk nodes that lie in it. */
class Site(val kind: Kind, val nodes: List<Int>) {
    enum class Kind { ROAD, TREE, BENCH, BACKYARD }
}
