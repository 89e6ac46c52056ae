/*
 * Lets the tasks package use task.WaitTask, a pause in whole seconds.
 */
package tasks

typealias WaitTask = task.WaitTask
