/*
 * Two-outcome request callback: success, or failure with a possibly null message.
 */
package callbacks

/** Told whether a request succeeded, or its error message. */
interface ResultListener {
    fun onSuccess()
    fun onError(message: String?)
}
