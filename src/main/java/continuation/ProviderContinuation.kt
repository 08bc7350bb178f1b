/*
 * Chains Tasks: when the token task finishes, its result is handed to owner.startTask.
 */
package continuation

import app.util2.AppUtils
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

/** Starts [owner]'s task with the verification token the previous task produced. */
class ProviderContinuation(val kind: Int) : Continuation<String?, Task<Any>> {
    var owner: AppUtils? = null

    /**
     * owner must be set by the time this runs. task.result throws if the token task failed.
     */
    override fun then(task: Task<String?>): Task<Any> = owner!!.startTask(task.result)
}
