package script.spine

/** The arena's scene helper; the arena holds it for its scenes. */
class ArenaHelper(private val arena: VillageArena)
