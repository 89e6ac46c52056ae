package script.task

typealias CropAction = repeat.RepeatScript.DirectionTask
