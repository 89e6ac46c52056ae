/*
 * Direction in this package is the same set of direction helpers as env.Direction.
 */
package config

typealias Direction = env.Direction
