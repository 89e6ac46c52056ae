/*
 * Lets the tasks package use the task.Task base class directly.
 */
package tasks

typealias Task = task.Task
