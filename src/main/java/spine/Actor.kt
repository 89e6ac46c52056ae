/*
 * Lets the spine package name skeleton.Actor simply as Actor.
 */
package spine

typealias Actor = skeleton.Actor
