// Stand-in for the engine (the host program): what changed in the landscape's description.
package yo.lib.mp.model.landscape

class LandscapeInfoDelta(val all: Boolean = false)
