/*
 * Runs after a list of tasks completes, but checks only the one task it was built with, not the
 * list it receives.
 */
package continuations

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import realtime.RealtimeClient

/** Kind 11: once the realtime client [target]'s connection [task] ends, a failed one schedules a retry. */
class TaskContinuation(val kind: Int, val target: Any, val task: Task<*>) : Continuation<List<Task<*>>, Any?> {
    override fun then(done: Task<List<Task<*>>>): Any? {
        // A successful task does nothing. The continuation's result is always null.
        if (!task.isSuccessful) (target as RealtimeClient).scheduleRetry()
        return null
    }
}
