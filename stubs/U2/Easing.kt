// Stand-in for the engine (the host program): the math helpers under the name U2 uses.
package U2

typealias Easing = math.MathUtil
