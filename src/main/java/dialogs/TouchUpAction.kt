/*
 * A single-method interface, so Kotlin callers can pass a lambda.
 */
package dialogs

/** What a touch runs when the finger lifts (TouchListener). */
fun interface TouchUpAction {
    fun dispatch()
}
