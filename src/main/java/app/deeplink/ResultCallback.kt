/*
 * A fun interface, so a Kotlin lambda can be passed as one.
 */
package app.deeplink

/** Told whether a job (an image saved to a file) succeeded. */
fun interface ResultCallback {
    operator fun invoke(success: Boolean)
}
