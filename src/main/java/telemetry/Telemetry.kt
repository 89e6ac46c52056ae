package telemetry

/**
 * Telemetry state: uninitialized until the app sets its client.
 */
object Telemetry {
    lateinit var client: Client

    fun isInitialized(): Boolean = ::client.isInitialized

    class Client(var isEnabled: Boolean)
}
