/*
 * Makes task.Task, the unit a CommandQueue runs one at a time, reachable from script.task.
 */
package script.task

typealias Task = task.Task
