/*
 * Gives repeat.RepeatScript.DirectionTask the name ArrangeTask within the script.task package.
 */
package script.task

typealias ArrangeTask = repeat.RepeatScript.DirectionTask
