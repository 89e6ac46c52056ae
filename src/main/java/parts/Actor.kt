/*
 * Lets parts code call skeleton.Actor simply Actor; both names are one type.
 */
package parts

typealias Actor = skeleton.Actor
