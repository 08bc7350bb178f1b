/*
 * Merges two coroutine contexts; where both hold an element with the same key, second's element
 * wins.
 */
package app.context

import kotlin.coroutines.CoroutineContext

object Contexts {
    fun combine(first: CoroutineContext, second: CoroutineContext): CoroutineContext = first + second
}
