package N7

typealias GoToPointTask = task.WalkTask
