/*
 * Asks for runtime permissions one request at a time. A single HelperHolder keeps the request in
 * flight and a queue of waiting ones. RetainedHelper issues the system request. When the answer
 * arrives, it passes the granted permissions to every callback of the pending request, then starts
 * the next queued one. HelperCallback adds the helper to a fragment transaction.
 */
package helpers

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import app.media.gif.MultiServiceFactory
import app.permissions.PermissionResult
import request.PermissionRequest
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

/** Holds the helper fragment MultiServiceFactory.getRetainedHelper makes once. */
class HelperHolder {
    var retainedHelper: RetainedHelper? = null
    /** The permission request being asked, and those waiting behind it. */
    var pendingRequest: PermissionRequest? = null
    /**
     * Guarded by locking on the queue itself, as onRequestPermissionsResult does when it takes the
     * next request.
     */
    val requestQueue = ArrayDeque<PermissionRequest>()

    companion object {
        @JvmStatic var instance: HelperHolder? = null
    }
}

/** A helper fragment without a view, added once to a fragment's children; it asks for permissions. */
class RetainedHelper : Fragment() {
    fun launch(request: PermissionRequest) =
        requestPermissions(request.permissions.map { it.manifestName }.toTypedArray(), request.requestCode)

    /** Gives the answer to the pending request's callbacks, then asks the next queued request. */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val holder = MultiServiceFactory.getHelperHolder()
        // An answer arriving with no request pending is dropped.
        val request = holder.pendingRequest ?: return
        // Keeps only the granted names. If A is granted and B denied, the result holds just A.
        val result = PermissionResult(permissions.filterIndexed { i, _ -> grantResults[i] == PackageManager.PERMISSION_GRANTED })
        request.callbacks.forEach { it(result) }
        // An empty queue leaves pendingRequest null, and no new request is launched.
        holder.pendingRequest = synchronized(holder.requestQueue) { holder.requestQueue.removeFirstOrNull() }
        holder.pendingRequest?.let { launch(it) }
    }
}

/** Kind 1 adds [helper] to the child transaction that transactChild commits. */
class HelperCallback(val helper: RetainedHelper, val kind: Int) : (FragmentTransaction, FragmentActivity) -> Unit {
    override fun invoke(transaction: FragmentTransaction, activity: FragmentActivity) {
        transaction.add(helper, "RetainedHelper")
    }
}
