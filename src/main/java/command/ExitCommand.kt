/*
 * ExitCommand is the finishing task, the same type as EndCommand.
 */
package command

typealias ExitCommand = task.FinishTask
