/*
 * WaitAction is WaitTask itself: a pause of whole seconds of script time.
 */
package task

typealias WaitAction = WaitTask
