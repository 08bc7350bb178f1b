/*
 * Wraps Kotlin's require so that callers pass the message first and the condition second.
 */
package app.checks

object Checks {
    /** Throws IllegalArgumentException with [message] when [condition] is false. */
    @JvmStatic fun requireArgument(message: String, condition: Boolean) = require(condition) { message }
}
