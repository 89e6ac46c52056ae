/*
 * Names character.CharacterScript as ActorScript for code in the scripting package.
 */
package scripting

typealias ActorScript = character.CharacterScript
