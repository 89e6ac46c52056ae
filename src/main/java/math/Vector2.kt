/*
 * Gives Vec2 the second name Vector2, the same type geom.Vector2 names.
 */
package math

typealias Vector2 = Vec2
