/*
 * Gives env.Direction the second name DirectionUtils in the util package.
 */
package util

typealias DirectionUtils = env.Direction
