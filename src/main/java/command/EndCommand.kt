/*
 * EndCommand is the finishing task, the same type as ExitCommand.
 */
package command

typealias EndCommand = task.FinishTask
