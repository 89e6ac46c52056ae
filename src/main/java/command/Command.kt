/*
 * Gives the task type a second name, so commands and tasks are one type.
 */
package command

typealias Command = task.Task
