/*
 * DirectionUtils names the direction helpers, where 1 faces right and 2 faces left.
 */
package common

typealias DirectionUtils = env.Direction
