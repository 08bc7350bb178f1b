package k5

/** A coroutine's state after it failed with [a]; [handled] tells whether the failure was handled. */
class u_2(val handled: Boolean, @JvmField val a: Throwable)

object E_2 {
    /** The state of a coroutine still waiting for its children. */
    @JvmField val e_2 = Any()

    /** A completed state's value. */
    @JvmStatic fun C(state: Any?): Any? = state
}
