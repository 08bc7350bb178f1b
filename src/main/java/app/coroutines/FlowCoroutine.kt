package app.coroutines

import actions.SuspendAction
import tasks.TaskScope

/**
 * Builds a coroutine body that invokes [action] and returns its result.
 */
fun FlowCoroutine(action: SuspendAction): suspend TaskScope.() -> Any? = {
    action.invoke()
}
