// Stand-in for the engine (the host program): the colour under the name the scenes use.
package math

typealias Rgba = Color
