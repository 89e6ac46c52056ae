/*
 * ExitTask is FinishTask under another name, so it finishes the running script.
 */
package task

typealias ExitTask = FinishTask
