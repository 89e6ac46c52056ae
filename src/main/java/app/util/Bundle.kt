/*
 * Wraps a mutable string-keyed map with typed put and get helpers. Getters cast the stored value
 * directly. The OrDefault variants fall back only when the key is absent, so a key stored with a
 * null value yields that null rather than the default.
 */
package app.util

/**
 * Kotlin Map-backed bundle for string keys.
 */
class Bundle() {
    val map: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Copies the entries, so later changes to the source map do not reach this bundle.
     */
    constructor(map: Map<String, Any?>) : this() {
        this.map.putAll(map)
    }

    /**
     * Checks containsKey rather than testing for null, so a present key mapped to null returns
     * null, not the default.
     */
    private fun valueOrDefault(key: String, default: Any?): Any? {
        if (!map.containsKey(key)) {
            return default
        }
        return map[key]
    }

    fun putDouble(key: String, value: Double) {
        map[key] = value
    }

    fun putFloat(key: String, value: Float) {
        map[key] = value
    }

    fun putBoolean(key: String, value: Boolean) {
        map[key] = value
    }

    /**
     * A missing key or a null value throws IllegalStateException. A value that is not a String
     * throws ClassCastException.
     */
    fun getRequiredString(key: String): String {
        return checkNotNull(valueOrDefault(key, null)) as String
    }

    fun putString(key: String, value: String) {
        map[key] = value
    }

    fun putAll(bundle: Bundle) {
        map.putAll(bundle.map)
    }

    fun getString(key: String, defaultValue: String): String {
        return valueOrDefault(key, defaultValue) as String
    }

    fun getStringOrNull(key: String): String? {
        // Uses the String extension declared below, which is the same as map.containsKey(key).
        if (!key.containsKey2()) {
            return null
        }
        return map[key] as String?
    }

    fun getDouble(key: String): Double {
        // Casts directly, so a stored Float fails here, unlike getDoubleOrDefault.
        return map[key] as Double
    }

    fun getFloat(key: String): Float {
        return map[key] as Float
    }

    fun getDoubleOrDefault(key: String, default: Double): Double {
        // Accepts any stored Number. For example, a stored 1.5f comes back as 1.5.
        return (valueOrDefault(key, default) as Number).toDouble()
    }

    fun getBoolean(key: String): Boolean {
        return map[key] as Boolean
    }

    fun getBooleanOrDefault(key: String, default: Boolean): Boolean {
        return valueOrDefault(key, default) as Boolean
    }

    fun String.containsKey2(): Boolean {
        return map.containsKey(this)
    }
}
