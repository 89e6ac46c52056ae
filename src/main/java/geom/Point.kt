/*
 * Lets geom code call math.Vec2 a Point; both names are one type.
 */
package geom

typealias Point = math.Vec2
