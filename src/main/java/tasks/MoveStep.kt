package tasks

import task.MoveTask

/** One step of a route: a move to one node. */
open class MoveStep(node: Int, type: Type) : MoveTask(node, type.mode) {
    enum class Type(val mode: Mode) { MOVE(Mode.MOVE), MOVE_OFFSET(Mode.MOVE_OFFSET) }
}
