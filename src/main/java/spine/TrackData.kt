/*
 * TrackData is AnimationOptions under another name, for the spine package.
 */
package spine

typealias TrackData = skeleton.AnimationOptions
