/*
 * Lets scripting code name repeat.RepeatScript without importing the repeat package.
 */
package scripting

typealias RepeatScript = repeat.RepeatScript
