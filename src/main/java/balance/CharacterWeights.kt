package balance

import character.CharacterId

/** How often each character's scenes are picked, relative to one another. */
object CharacterWeights {
    private val weights: Map<CharacterId, Number> = mapOf(CharacterId.GRANDMA to 1f)

    fun getWeights(): Map<CharacterId, Number> = weights
}
