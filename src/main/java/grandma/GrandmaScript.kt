package grandma

import character.CharacterScript

/** Base of grandma's scenes: each ends with its own end task; a think that queues nothing waits for the next. */
abstract class GrandmaScript(id: String) : CharacterScript(id) {
    init {
        autoFinish = false
    }
}
