package app.callback

import android.app.Activity
import app.permissions.Permission
import app.prefs.PermissionPrefs

/** Notes in the app's [PermissionPrefs] that a permission was asked for. */
class ActionCallback(val activity: Activity) : (Permission) -> Unit {
    override fun invoke(permission: Permission) = PermissionPrefs(activity).setAsked(permission.manifestName)
}
