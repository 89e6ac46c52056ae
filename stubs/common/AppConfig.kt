// Stand-in for the engine (the host program): the app's settings that the landscape reads.
package common

object AppConfig {
    val swipeAnimationDelay = 1f
}
