/*
 * Wraps kotlinx.coroutines builders as plain calls: a supervisor job, a scope, a launch and a
 * withContext. withContext takes the suspended caller's continuation and returns either the
 * block's result or the suspension marker, so code that passes continuations itself can call it.
 */
package app.coroutines

import coroutines.DefaultDispatcher
import coroutines.IoDispatcher
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

object CoroutineDispatchers {
    @JvmField val default = DefaultDispatcher.instance
    @JvmField val io = IoDispatcher.INSTANCE
}

object CoroutineLauncher {
    /**
     * A child's failure doesn't cancel its siblings or this job.
     */
    fun supervisorJob(): CompletableJob = SupervisorJob()

    /**
     * CoroutineScope adds a Job when the context has none.
     */
    fun scope(context: CoroutineContext) = CoroutineScope(context)

    /** Starts [block] in [scope] on [context] ([start] null: at once; [flags] as the compiler passed them). */
    fun launch(scope: CoroutineScope, context: CoroutineContext, start: CoroutineStart?, block: suspend (CoroutineScope) -> Unit, flags: Int) =
        scope.launch(context, start ?: CoroutineStart.DEFAULT) { block(this) }

    /** Runs [block] on [context] for the suspended caller whose [continuation] is given. */
    @Suppress("UNCHECKED_CAST")
    fun withContext(context: CoroutineContext, block: suspend (CoroutineScope) -> Any?, continuation: Continuation<Any?>): Any? {
        // The two-argument call resolves to kotlinx's withContext, not to this three-argument
        // member.
        val call: suspend () -> Any? = { withContext(context) { block(this) } }
        // Invoked as a plain function with the caller's continuation, the suspend lambda runs for
        // that caller and returns its value at once or COROUTINE_SUSPENDED, resuming the
        // continuation later.
        return (call as (Continuation<Any?>) -> Any?)(continuation)
    }
}
