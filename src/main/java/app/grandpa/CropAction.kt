/*
 * CropAction names the nested type repeat.RepeatScript.DirectionTask within app.grandpa.
 */
package app.grandpa

typealias CropAction = repeat.RepeatScript.DirectionTask
