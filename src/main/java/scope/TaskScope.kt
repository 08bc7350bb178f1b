package scope

import kotlinx.coroutines.CoroutineScope

/** The coroutine scope a suspend block runs in. */
class TaskScope(scope: CoroutineScope) : CoroutineScope by scope
