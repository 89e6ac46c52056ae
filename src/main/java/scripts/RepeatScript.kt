/*
 * The same alias to repeat.RepeatScript, for code in the scripts package.
 */
package scripts

typealias RepeatScript = repeat.RepeatScript
