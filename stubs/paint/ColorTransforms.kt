// Stand-in for the engine (the host program): the colour transform operations under the name paint uses.
package paint

typealias ColorTransforms = color.ColorTransforms
