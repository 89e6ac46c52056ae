/*
 * Same alias for package actors: Actor is skeleton.Actor itself.
 */
package actors

typealias Actor = skeleton.Actor
