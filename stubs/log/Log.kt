// Stand-in for the engine (the host program): the crash reporter's keys, sent with the next failure.
package log

object Log {
    val keys = LinkedHashMap<String, Any?>()

    fun putBoolean(key: String, value: Boolean) {
        keys[key] = value
    }

    fun putString(key: String, value: String?) {
        keys[key] = value
    }

    fun putInt(key: String, value: Int) {
        keys[key] = value
    }
}
