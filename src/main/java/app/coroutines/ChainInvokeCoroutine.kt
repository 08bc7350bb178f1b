package app.coroutines

import tasks.TaskScope

/**
 * Builds a coroutine body that runs [block] and returns its result.
 */
fun ChainInvokeCoroutine(block: suspend () -> Any?): suspend TaskScope.() -> Any? = {
    block()
}
