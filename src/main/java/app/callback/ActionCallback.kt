package app.callback

import android.app.Activity
import app.permissions.Permission

/** Notes in [activity]'s preferences that a permission was asked for. */
class ActionCallback(val activity: Activity) : (Permission) -> Unit {
    override fun invoke(permission: Permission) =
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putBoolean("asked_" + permission.manifestName, true).apply()
}
