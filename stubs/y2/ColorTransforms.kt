// Stand-in for the engine (the host program): the colour transform operations under the name y2 uses.
package y2

typealias ColorTransforms = color.ColorTransforms
