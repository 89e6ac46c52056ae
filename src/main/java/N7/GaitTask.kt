package N7

typealias GaitTask = task.GaitTask
