package character

/** Grandpa's idle head animations, played on track 1 while he stands. */
object HeadAnims {
    private val names = arrayOf("eye/blink", "head/look_around", "head/nod")

    fun names(): Array<String> = names
}
