package app.coroutines

import kotlinx.coroutines.CoroutineScope

/**
 * Builds a coroutine body that invokes [action] and returns its result.
 */
fun FlowCoroutine(action: suspend () -> Any?): suspend CoroutineScope.() -> Any? = {
    action.invoke()
}
