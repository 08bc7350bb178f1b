package app.coroutines

import kotlinx.coroutines.CoroutineScope as TaskScope

/**
 * Builds a coroutine body that runs [block] and returns its result.
 */
fun ChainInvokeCoroutine(block: suspend () -> Any?): suspend TaskScope.() -> Any? = {
    block()
}
