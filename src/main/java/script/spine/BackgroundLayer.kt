package script.spine

/** A layer among the landscape's fixed objects (the tree, the house). */
abstract class BackgroundLayer : SpineLayer()
