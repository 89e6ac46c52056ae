package script.spine

/** A script's answer to an activity request: PASS lets the next script decide. */
enum class ActivityResult {
    PASS,
    REJECT,
}
