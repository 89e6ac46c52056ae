package N7

typealias AnimationTask = task.PlayAnimationTask
