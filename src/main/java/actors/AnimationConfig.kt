/*
 * AnimationConfig is skeleton.AnimationOptions, the same type under another name.
 */
package actors

typealias AnimationConfig = skeleton.AnimationOptions
