package callbacks

/** Hears whether a request to the debug service took: [onError] gets the service's or the connection's message. */
interface ResultListener {
    fun onSuccess()
    fun onError(message: String?)
}
