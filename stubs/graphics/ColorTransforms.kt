// Stand-in for the engine (the host program): the colour transform operations under the name graphics uses.
package graphics

typealias ColorTransforms = color.ColorTransforms
