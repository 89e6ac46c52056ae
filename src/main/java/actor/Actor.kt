/*
 * Lets package actor use skeleton.Actor under the name Actor.
 */
package actor

typealias Actor = skeleton.Actor
