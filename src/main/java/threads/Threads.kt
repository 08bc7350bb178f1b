/*
 * Holds worker thread settings and a future for a task's outcome.
 */
package threads

import android.os.StrictMode

/** The priority and StrictMode policy a worker thread runs its task under (UiTask 7). */
class ThreadSettings(@JvmField val priority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?)

/** A future a task's result or failure is set on. */
class TaskFuture : java.util.concurrent.CompletableFuture<Any?>() {
    /**
     * Only the first of set or setException takes effect; later calls answer false.
     */
    fun set(value: Any?) = complete(value)
    fun setException(e: Throwable) = completeExceptionally(e)
}
