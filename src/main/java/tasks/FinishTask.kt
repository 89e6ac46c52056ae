/*
 * Lets the tasks package use task.FinishTask under its own name.
 */
package tasks

typealias FinishTask = task.FinishTask
