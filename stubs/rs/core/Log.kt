// Stand-in for the engine (the host program): its log, printing to standard error.
package rs.core

fun severe(message: String) {
    System.err.println("SEVERE: $message")
}
