/*
 * Maps ResultListener onto onMessage and onComplete: success calls onComplete, and an error calls
 * onMessage, with a null message becoming the text "null".
 */
package app.schedule

/**
 * What a scheduled request reports back: a message (an error) or its completion. It is AppSupport.requestDebugStream's
 * [callbacks.ResultListener] under the names its implementers use.
 */
interface ScheduleCallback : callbacks.ResultListener {
    fun onMessage(message: String)
    fun onComplete()
    override fun onSuccess() = onComplete()
    override fun onError(message: String?) = onMessage(message.toString())
}
