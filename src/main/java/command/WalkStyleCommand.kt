/*
 * WalkStyleCommand is another name for the gait task, one and the same type.
 */
package command

typealias WalkStyleCommand = task.GaitTask
