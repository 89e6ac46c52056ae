// Stand-in for the engine (the host program): an event carrying what changed.
package rs.core.event

class DeltaEvent(val delta: Any)
