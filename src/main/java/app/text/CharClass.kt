package app.text

object CharClass {
    fun isNonAscii(c: Char): Boolean = c.code > 127

    /** ASCII letters only; other scripts are told by isNonAscii. */
    fun isLetter(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'
}
