/*
 * Lets geom code call math.Vec2 a Vector2; both names are one type.
 */
package geom

typealias Vector2 = math.Vec2
