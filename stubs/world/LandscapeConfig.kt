// Stand-in for the engine (the host program): the landscape's configuration.
package world

class LandscapeConfig
