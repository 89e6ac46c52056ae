/*
 * Lets the task package name the spine script's StandCommand as StandTask.
 */
package task

typealias StandTask = script.spine.StandCommand
