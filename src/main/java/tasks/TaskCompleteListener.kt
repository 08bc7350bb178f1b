/*
 * Bridges a Play services Task to a suspended coroutine. The listener runs inline on the thread
 * that completes the task and resumes the waiting continuation with the task's outcome.
 */
package tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Runs a task's listener on the thread that completes the task. */
class InlineExecutor : Executor {
    override fun execute(command: Runnable) = command.run()

    companion object {
        @JvmField val instance = InlineExecutor()
    }
}

/** Resumes [continuation] with the task's result, its exception, or cancels it. */
class TaskCompleteListener<T>(private val continuation: CancellableContinuation<T>) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        val exception = task.exception
        // The exception is checked first, so a failed task resumes with it even if the task is
        // also canceled; a canceled task without an exception cancels the coroutine.
        when {
            exception != null -> continuation.resumeWithException(exception)
            task.isCanceled -> continuation.cancel()
            else -> continuation.resume(task.result)
        }
    }
}
