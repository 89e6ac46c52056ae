package scene

/** Builds the arena's scenes; the scripts only hold it for now. */
class SceneBuilder
