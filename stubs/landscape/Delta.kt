// Stand-in for the engine (the host program): what changed since a part's last update.
package landscape

class Delta(val all: Boolean = false, val weather: Boolean = false, val moved: Boolean = false)
