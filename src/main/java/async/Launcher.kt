/*
 * Launches a QueryChangeJob's run as a coroutine in the given scope. A null context falls back to
 * the empty context, so the scope's own context applies, and a null start falls back to default
 * scheduling.
 */
package async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import search.QueryChangeJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object Launcher {
    /** Starts [job] in [scope] (the default context and start when not given). */
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, job: QueryChangeJob, mask: Int) =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) { job.run() }
}
