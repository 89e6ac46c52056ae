package N7

typealias Task = task.Task
