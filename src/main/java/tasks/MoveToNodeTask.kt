/*
 * MoveToNodeTask is WalkTask, which walks the nav path to one or more nodes.
 */
package tasks

typealias MoveToNodeTask = task.WalkTask
