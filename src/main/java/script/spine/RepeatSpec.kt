package script.spine

/**
 * What a RepeatScript runs: the spec names the script that does the work (its host), and whether another
 * round follows one that finished.
 */
abstract class RepeatSpec {
    abstract fun getHost(): ScriptSpineActor

    open fun repeatsAfter(round: Int): Boolean = false
}
