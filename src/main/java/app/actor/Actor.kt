/*
 * Gives package app.actor the name Actor for skeleton.Actor.
 */
package app.actor

typealias Actor = skeleton.Actor
