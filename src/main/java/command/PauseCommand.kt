/*
 * PauseCommand is the wait task, which is built with a number of seconds.
 */
package command

typealias PauseCommand = task.WaitTask
