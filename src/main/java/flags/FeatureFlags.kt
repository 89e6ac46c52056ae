package flags

/**
 * The feature flags in force; the app replaces [current] when they change.
 */
object FeatureFlags {
    var current: Flags = Flags(wideEnabled = false)

    class Flags(private val wideEnabled: Boolean) {
        fun isWideEnabled(): Boolean = wideEnabled
    }
}
