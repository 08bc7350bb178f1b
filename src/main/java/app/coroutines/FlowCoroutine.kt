package app.coroutines

import kotlinx.coroutines.CoroutineScope as TaskScope

/**
 * Builds a coroutine body that invokes [action] and returns its result.
 */
fun FlowCoroutine(action: suspend () -> Any?): suspend TaskScope.() -> Any? = {
    action.invoke()
}
