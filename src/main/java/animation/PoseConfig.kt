/*
 * PoseConfig names this package's abstract Pose; subclasses still supply getOwner.
 */
package animation

typealias PoseConfig = Pose
