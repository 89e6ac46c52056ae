/*
 * FishingScript is another name for FishScript, grandpa's river fishing scene.
 */
package app.grandpa

typealias FishingScript = FishScript
