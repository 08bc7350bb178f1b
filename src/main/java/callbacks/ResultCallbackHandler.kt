/*
 * Single-method completion hook, so callers can pass a lambda for it.
 */
package callbacks

/** Told that scheduling ended: with null, or the error that stopped it. */
fun interface ResultCallbackHandler {
    fun complete(error: Exception?)
}
