/*
 * AnimationTask is PlayAnimationTask itself, the same class and not a subclass.
 */
package task

typealias AnimationTask = PlayAnimationTask
