/*
 * Holds a thread-safe queue of jobs together with the executor they run on. Jobs may be added from
 * any thread.
 */
package dispatch

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor

/** Jobs waiting to run on [executor]; DeferredTask(13) hands them there, where app.support.DispatchRunnable(16) runs them in order. */
class TaskDispatcher(val executor: Executor) {
    val pending: Queue<Runnable> = ConcurrentLinkedQueue()
}
