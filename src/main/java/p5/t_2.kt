package p5

/** A scoped coroutine: [O] completes it with a block's result (or a k5.u_2 failure) and answers its new state. */
open class t_2<T> {
    var state: Any? = null

    fun O(proposedUpdate: Any?): Any? {
        state = proposedUpdate
        return state
    }
}
