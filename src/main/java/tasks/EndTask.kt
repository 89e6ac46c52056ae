/*
 * EndTask in the tasks package is task.FinishTask, which finishes the script.
 */
package tasks

typealias EndTask = task.FinishTask
