/*
 * Holds a coroutine's state; completing replaces it with the proposed update and returns that
 * update.
 */
package p5

/** A scoped coroutine: [makeCompletingOnce] completes it with a block's result (or a k5.CompletedExceptionally failure) and answers its new state. */
open class ScopeCoroutine<T> {
    var state: Any? = null

    fun makeCompletingOnce(proposedUpdate: Any?): Any? {
        state = proposedUpdate
        return state
    }
}
