/*
 * Coroutine job states: a failed state with its cause, and a marker object compared by identity.
 */
package k5

/** A coroutine's state after it failed with [cause]; [handled] tells whether the failure was handled. */
class CompletedExceptionally(val handled: Boolean, @JvmField val cause: Throwable)

/**
 * unboxState returns the state unchanged.
 */
object JobSupport {
    /** The state of a coroutine still waiting for its children. */
    @JvmField val COMPLETING_WAITING_CHILDREN = Any()

    /** A completed state's value. */
    @JvmStatic fun unboxState(state: Any?): Any? = state
}
