/*
 * Lets code in this package call the skeleton actor type plain Actor.
 */
package display

typealias Actor = skeleton.Actor
