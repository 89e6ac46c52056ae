// Stand-in for the engine (the host program): the light helpers under the name graphics uses.
package graphics

typealias Oscillator = LightMath
