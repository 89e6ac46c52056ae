/*
 * GoToCommand is the walk task, which takes a node of the walk graph.
 */
package command

typealias GoToCommand = task.WalkTask
