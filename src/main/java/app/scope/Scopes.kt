/*
 * Gives access to the main-thread coroutine dispatcher through a getter.
 */
package app.scope

import kotlinx.coroutines.Dispatchers

object MainDispatchers {
    val main get() = Dispatchers.Main
}
