package script.spine

import scene.Scene

/**
 * Where a scene draws its actor: at the depth of walk node `depth` moved by offsetY; of layers at one
 * depth, a higher layerIndex is drawn in front.
 */
abstract class SpineLayer {
    var depth = 0
    var offsetY = 0f
    var layerIndex = 0
    abstract val ownerScene: Scene

    fun apply() {
        val scene = ownerScene
        val z = scene.nav.getNode(depth).getPosition().v[1] + offsetY - layerIndex * LAYER_STEP
        scene.spineActor.setPseudoZ(z)
        rs.lib.mp.gl.actor.ActorSorter.sort(scene.container)
    }

    companion object {
        const val LAYER_STEP = 0.01f
    }
}
