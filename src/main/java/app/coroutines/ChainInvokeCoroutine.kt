package app.coroutines

import kotlinx.coroutines.CoroutineScope

/**
 * Builds a coroutine body that runs [block] and returns its result.
 */
fun ChainInvokeCoroutine(block: suspend () -> Any?): suspend CoroutineScope.() -> Any? = {
    block()
}
