/*
 * Supplies the function that finds the helper fragment for permission requests. Also defines an
 * observer that hands each requested permission to a callback.
 */
package app.permission

import android.app.Activity
import app.callback.ActionCallback
import app.permissions.Permission
import app.permissions.PermissionDefaults
import permission.PermissionObserver

/** Finds the helper fragment that asks for permissions: STANDARD is [PermissionDefaults.helperProvider]. */
enum class PermissionPolicy : (Any) -> Any {
    /**
     * STANDARD is the only policy, so every lookup goes through PermissionDefaults.
     */
    STANDARD;

    override fun invoke(target: Any): Any = PermissionDefaults.helperProvider(target)
}

/** Has [asked] note each permission [activity] asks for. */
class RationaleHandler(val activity: Activity, val asked: ActionCallback) : PermissionObserver {
    /**
     * The activity is kept but never read here. Only the callback runs for each permission.
     */
    override fun onRequested(permission: Permission) = asked(permission)
}
