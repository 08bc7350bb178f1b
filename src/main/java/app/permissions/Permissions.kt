/*
 * Lists the runtime permissions the app asks for and requests one of them through the activity
 * result registry. request answers at once when the permission is already held. Otherwise it
 * registers a RequestPermission contract under a key built from the permission name, launches it,
 * and wraps the user's answer. PermissionResult holds only the names that were granted, so
 * isGranted is a membership test.
 */
package app.permissions

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/** A runtime permission the app asks for. */
enum class Permission(val manifestName: String) {
    /**
     * Each entry carries the manifest string that checkSelfPermission and the request contract
     * both use.
     */
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
    /**
     * The name is given as a literal string; it must match the platform's permission name exactly.
     */
    POST_NOTIFICATIONS("android.permission.POST_NOTIFICATIONS"),
}

/** The answer to a permission request: the permissions held once it was made. */
class PermissionResult(private val granted: Collection<String>) {
    /**
     * Example: after a refused RECORD_AUDIO request the granted list is empty, so this returns
     * false.
     */
    fun isGranted(permission: Permission): Boolean = permission.manifestName in granted

    /**
     * Builds results for callers and starts requests.
     */
    companion object {
        /** Asks for [permission] when it is not held yet, then hands the answer to [callback]. */
        @JvmStatic fun request(activity: ComponentActivity, permission: Permission, callback: (PermissionResult) -> Unit) {
            // An already held permission skips the system dialog.
            if (ContextCompat.checkSelfPermission(activity, permission.manifestName) == PackageManager.PERMISSION_GRANTED) {
                // Here the callback runs synchronously, before request returns.
                callback(PermissionResult(listOf(permission.manifestName)))
                // Returning here keeps a held permission from being registered and launched as
                // well.
                return
            }
            // The key is "permission:" plus the manifest name, e.g.
            // "permission:android.permission.RECORD_AUDIO". The callback runs later, when the user
            // answers.
            activity.activityResultRegistry.register("permission:" + permission.manifestName, ActivityResultContracts.RequestPermission()) { granted ->
                callback(PermissionResult(if (granted) listOf(permission.manifestName) else emptyList()))
            }.launch(permission.manifestName)
        }
    }
}
