package app.scope

import kotlinx.coroutines.Dispatchers

typealias ContextScope = kotlinx.coroutines.CoroutineScope

object MainDispatchers {
    val main get() = Dispatchers.Main
}
