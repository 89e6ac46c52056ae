package core

import env.AppRuntime

/** Seeds for random choices that stay the same all day. */
object Seeds {
    const val DAY_MS = 24 * 3600000L

    fun current(): Long = AppRuntime.now() / DAY_MS
}
