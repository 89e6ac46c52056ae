// Stand-in for the engine (the host program): its log, printing to standard error.
package rs.core

fun severe(message: String) {
    System.err.println("SEVERE: $message")
}

fun log(message: String) {
    println(message)
}

fun info(message: String) {
    println(message)
}

fun logInfo(message: String) {
    println(message)
}

fun p(message: String) {
    println(message)
}
