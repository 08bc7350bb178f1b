/*
 * Wraps an activity for runtime permission requests through ActivityCompat. shouldShowRationale
 * tells whether to explain first, and showRationale's positive button calls requestDirectly. The
 * result arrives in the activity's own permission-result callback under requestCode. Instances
 * come only from of, since the constructor is private.
 */
package app.request

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

/** Asks the host activity for permissions: directly, or once the user accepts a rationale dialog. */
class PermissionRequestHelper private constructor(val host: Activity) {

    fun context(): Context = host

    /**
     * False on the first request and after the user chooses not to be asked again; true after an
     * earlier denial.
     */
    fun shouldShowRationale(perm: String): Boolean = ActivityCompat.shouldShowRequestPermissionRationale(host, perm)

    /** A [theme] of -1 takes the activity's dialog theme; the negative button asks nothing. */
    fun showRationale(rationale: String, positiveButton: String, negativeButton: String, theme: Int, requestCode: Int, vararg perms: String) {
        (if (theme == -1) AlertDialog.Builder(host) else AlertDialog.Builder(host, theme))
            .setMessage(rationale)
            .setPositiveButton(positiveButton) { _, _ -> requestDirectly(requestCode, *perms) }
            .setNegativeButton(negativeButton, null)
            .show()
    }

    fun requestDirectly(requestCode: Int, vararg perms: String) = ActivityCompat.requestPermissions(host, perms, requestCode)

    companion object {
        fun of(host: Activity) = PermissionRequestHelper(host)
    }
}
