package app.schedule

/** What a scheduled request reports back: a message (an error) or its completion. */
interface ScheduleCallback {
    fun onMessage(message: String)
    fun onComplete()
}
