package task

/** Waits a number of seconds of script time (a pause on arrival, between steps). */
open class WaitTask(seconds: Int = 1) : DelayTask(seconds * 1000L)
