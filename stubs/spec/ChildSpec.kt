// Stand-in for the engine (the host program): a named child clip of a part placed at a distance.
package spec

class ChildSpec(val name: String, val distance: Float)
