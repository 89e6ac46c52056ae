package script.task

typealias ReleaseTask = command.ReleaseCommand
