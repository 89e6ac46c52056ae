package core

import kotlin.random.Random

/** Grandpa's outfits (skeleton skins), by index. */
object Skins {
    val names = arrayOf("default", "sport", "sport2")

    fun random(): Int = Random.nextInt(names.size)
}
