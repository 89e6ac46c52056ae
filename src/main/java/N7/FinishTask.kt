package N7

typealias FinishTask = task.FinishTask
