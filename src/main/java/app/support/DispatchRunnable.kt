/*
 * Runs one of many unrelated jobs on whatever thread executes it, chosen by the integer kind given
 * at construction. Each branch casts target to the type that job needs, so a wrong pairing of kind
 * and target fails with ClassCastException only when run is called. Some branches do one short
 * step, such as removing an overlay view or starting a load listener. Others loop: draining a task
 * scheduler, a pending queue or a reference queue. Any kind value without its own branch, such as
 * 12 through 15, is treated as a timeout for a TaskCompletionSource.
 */
package app.support

import android.util.Log
import app.helpers.AppUtils
import cleanup.ReferenceCleaner
import com.contrarywind.view.WheelView
import com.google.android.gms.common.api.internal.L_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.perf.metrics.AppStartTrace
import connection.ClientCallback
import continuations.TaskContinuation
import dispatch.WindowOverlay
import dispatch.TaskDispatcher
import installs.InstallationsProvider
import power.WakeLockHolder
import realtime.RealtimeClient
import scheduling.TaskScheduler
import com.google.android.gms.common.ConnectionResult
import tracking.TrackedReference
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.util.Date
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

class DispatchRunnable : Runnable {
    /**
     * The object the chosen job acts on; its required type depends on kind and is checked only by
     * the casts in run.
     */
    val target: Any
    val kind: Int

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun run() {
        when (kind) {
            Kind.FLAG_THREAD -> ((target as com.google.firebase.messaging.w_2).e_2 as ThreadLocal<Boolean>).set(true)
            Kind.WHEEL_ITEM_SELECTED -> {
                val wheelView = target as WheelView
                wheelView.e.b(wheelView.currentItem)
            }
            Kind.RUN_TASK_QUEUE -> {
                val scheduler = target as TaskScheduler
                // Keeps taking tasks until nextTask returns null; only the lookup holds the
                // scheduler's monitor, so tasks run without the lock held.
                while (true) {
                    val task =
                        synchronized(scheduler) { scheduler.nextTask() } ?: return
                    // Every task handed out is expected to carry a queue; a null one throws here
                    // before the task runs.
                    val queue = task.queue!!
                    // The log level is read once per task, so the start entry and the matching
                    // finish or failure entry either both appear or neither does; -1 is never used
                    // when logging is off.
                    val log = TaskScheduler.logger.isLoggable(Level.FINE)
                    val startedAtNs: Long
                    if (log) {
                        startedAtNs = System.nanoTime()
                        AppUtils.logEntry(task, queue, "starting")
                    } else {
                        startedAtNs = -1L
                    }
                    try {
                        TaskScheduler.runTask(scheduler, task)
                    } catch (e: Throwable) {
                        try {
                            // hand the loop to another worker before the failure propagates
                            (scheduler.backend.executor as ThreadPoolExecutor).execute(this)
                            throw e
                        } finally {
                            // Runs whether or not execute succeeded, so the failure time is logged
                            // before the throwable leaves run.
                            if (log) {
                                AppUtils.logEntry(
                                    task,
                                    queue,
                                    "failed a run in " + AppUtils.formatDuration(
                                        System.nanoTime() - startedAtNs
                                    )
                                )
                            }
                        }
                    }
                    if (log) {
                        AppUtils.logEntry(
                            task,
                            queue,
                            "finished run in " + AppUtils.formatDuration(
                                System.nanoTime() - startedAtNs
                            )
                        )
                    }
                }
            }
            Kind.WAKE_LOCK_TIMEOUT -> {
                val wakeLock = target as WakeLockHolder
                val lock = wakeLock.lock

                // The held check and both releases happen under the holder's lock, so another
                // thread cannot change the lock state between them.
                synchronized(lock) {
                    if (wakeLock.isHeld()) {
                        Log.e(
                            "WakeLock",
                            wakeLock.tag.toString() + " ** IS FORCE-RELEASED ON TIMEOUT **"
                        )
                        wakeLock.forceRelease()
                        // If forceRelease left it held, the count is set to 1 before one more
                        // release call.
                        if (wakeLock.isHeld()) {
                            wakeLock.refCount = 1
                            wakeLock.release()
                        }
                    }
                }
            }
            Kind.START_LOAD -> {
                val request = target as com.bumptech.glide.l_2

                request.lifecycle.addListener(request)
            }
            Kind.IMMEDIATE -> {
                (target as com.google.android.gms.common.api.internal.C_2).h()
            }
            Kind.SIGNED_OUT_DISCONNECT -> {
                val callback = target as ClientCallback

                val client = (callback.owner as com.google.android.gms.common.api.internal.C_2).b
                client.disconnect(client.javaClass.getName() + " disconnecting because it was signed out.")

            }
            Kind.CHILD_RETRY -> {
                val runnable = target as L_2
                runnable.i.i(ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED))
            }
            Kind.REMOVE_WINDOW_VIEW -> {
                val overlay = target as WindowOverlay

                val windowManager = overlay.host.windowManager

                windowManager.removeView(overlay.view)
                // Both flags are cleared only after removeView returns; if removeView throws, they
                // stay as they were.
                overlay.attached = false
                overlay.visible = false
            }
            Kind.APP_START_TOO_LATE -> {
                val trace = target as AppStartTrace

                if (trace.p == null) {
                    trace.y = true
                }
            }
            Kind.CLEAN_REFERENCES -> {
                val cleaner = target as ReferenceCleaner
                // Has no exit: remove blocks until a reference is enqueued, and each one goes to
                // release. An interrupt only sets the thread's interrupt flag again, and the loop
                // continues.
                while (true) {
                    try {
                        while (true) {
                            cleaner.release((cleaner.queue as ReferenceQueue<*>).remove() as TrackedReference)
                        }
                    } catch (e2: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            Kind.REALTIME_CONNECT -> {
                val client = target as RealtimeClient
                if (client.canConnect()) {
                    val backoff = client.metadata.backoffInfo()
                    val now = System.currentTimeMillis()
                    // While the backoff end time is still ahead, for example 30 seconds from now,
                    // only a retry is scheduled and no fetch starts.
                    if (Date(now).before(backoff.endTime)) {
                        client.scheduleRetry()
                    } else {
                        val installations = client.installations as InstallationsProvider
                        val idTask = installations.fetchId()
                        val tokenTask = installations.fetchToken()
                        // whenAllComplete finishes once both the id and the token tasks finish,
                        // even if either fails, so the continuation sees both outcomes.
                        val connectTask = Tasks.whenAllComplete(idTask, tokenTask).continueWithTask(
                            client.executor,
                            com.google.firebase.messaging.p(client, idTask, tokenTask, 6)
                        )
                        // The follow-up runs after the connect task completes, whether it
                        // succeeded or failed.
                        Tasks.whenAllComplete(connectTask).continueWith(
                            client.executor,
                            TaskContinuation(11, client, connectTask)
                        )
                    }
                }

            }
            // Polls until the queue is empty; tasks added while draining are also run in this same
            // call.
            Kind.RUN_PENDING -> with(target as TaskDispatcher) { while (true) (pending.poll() ?: break).run() }
            else -> {
                val completion = target as TaskCompletionSource<*>
                // trySetException returns false if the source already holds a result, so a late
                // timeout never replaces a real response.
                val timedOut = completion.trySetException(IOException("TIMEOUT"))

                // only reported when no result arrived before the timeout
                if (timedOut)
                    Log.w("Rpc", "No response")
            }
        }
    }

    /**
     * Values 12 to 15, and any other unlisted value, reach the else branch in run.
     */
    private object Kind {
        const val FLAG_THREAD = 0
        const val WHEEL_ITEM_SELECTED = 1
        const val RUN_TASK_QUEUE = 2
        const val WAKE_LOCK_TIMEOUT = 3
        const val START_LOAD = 4
        const val IMMEDIATE = 5
        const val SIGNED_OUT_DISCONNECT = 6
        const val CHILD_RETRY = 7
        const val REMOVE_WINDOW_VIEW = 8
        const val APP_START_TOO_LATE = 9
        const val CLEAN_REFERENCES = 10
        const val REALTIME_CONNECT = 11
        const val RUN_PENDING = 16
    }
}
