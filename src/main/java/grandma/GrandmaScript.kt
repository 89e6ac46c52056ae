package grandma

import character.CharacterScript

/** Base of grandma's scenes. */
abstract class GrandmaScript(id: String) : CharacterScript(id)
