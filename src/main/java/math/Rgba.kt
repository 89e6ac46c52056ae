/*
 * Gives Color the second name Rgba; values pass freely between both names.
 */
package math

typealias Rgba = Color
