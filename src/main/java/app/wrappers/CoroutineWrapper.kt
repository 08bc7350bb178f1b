/*
 * A coroutine block that calls task with the given scope and returns its result.
 */
package app.wrappers

import kotlinx.coroutines.CoroutineScope

/** Runs [task] as the block of a coroutine. */
class CoroutineWrapper(private val task: suspend (CoroutineScope) -> Any?, completion: Any?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = task(scope)
}
