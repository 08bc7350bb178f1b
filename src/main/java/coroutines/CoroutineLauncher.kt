/*
 * Wraps coroutine launching: DispatcherPool names the IO dispatcher, and launchJob starts a job in
 * a given scope and context.
 */
package coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object DispatcherPool {
    /**
     * Declared as a getter, so each read returns Dispatchers.IO itself.
     */
    val io: CoroutineContext get() = Dispatchers.IO
}

/**
 * launchJob returns the Job from launch, so callers can cancel it.
 */
object CoroutineLauncher {
    /** Launches [block] in [scope] on [context] ([start] null: at once). */
    fun launchJob(scope: CoroutineScope, context: CoroutineContext, start: CoroutineStart?, block: suspend CoroutineScope.() -> Unit, flags: Int) =
        scope.launch(context, start ?: CoroutineStart.DEFAULT, block)
}
