/*
 * Direction in app.core is env.Direction, the same type.
 */
package app.core

typealias Direction = env.Direction
