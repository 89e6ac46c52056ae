/*
 * Vec2 in app.geom is math.Vec2 under the same name.
 */
package app.geom

typealias Vec2 = math.Vec2
