/*
 * Lets the tasks package use task.PlayAnimationTask under its own name.
 */
package tasks

typealias PlayAnimationTask = task.PlayAnimationTask
