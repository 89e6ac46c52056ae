/*
 * Lets script code use AnimationTracks, which sets animations through the script's transitions,
 * under this name.
 */
package script

typealias ScriptAnimationState = script.spine.AnimationTracks
