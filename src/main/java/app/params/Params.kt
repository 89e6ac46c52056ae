package app.params

/**
 * String-keyed parameters that keep the order in which keys were first put.
 */
class Params {
    private val map = LinkedHashMap<String, Any?>()

    fun size(): Int = map.size

    fun keys(): List<String> = map.keys.toList()

    fun get(key: String): Any? = map[key]

    fun put(key: String, value: Any?) {
        map[key] = value
    }
}
