// Stand-in for the engine (the host program): what changed in the landscape context.
package yo.lib.mp.gl.landscape.context

class LandscapeContextDelta(val all: Boolean = false, val season: Boolean = false)
