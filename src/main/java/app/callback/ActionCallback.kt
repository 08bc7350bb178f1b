package app.callback

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.page.Component
import app.permissions.Permission
import app.prefs.PermissionPrefs
import app.preview.render.ErrorToastRunnable
import app.preview.render.ToggleRunnable
import callbacks.ResultListener

/**
 * Notes in the app's [PermissionPrefs] that a permission was asked for; or ([kind] 6) hears back from the debug
 * service for a troubleshooting switch turned off: the switch shows off, or on again with the error.
 */
class ActionCallback(val payload: Any, val kind: Int) : (Permission) -> Unit, ResultListener {
    constructor(activity: Activity) : this(activity, 0)

    override fun invoke(permission: Permission) = PermissionPrefs(payload as Activity).setAsked(permission.manifestName)

    override fun onSuccess() { Handler(Looper.getMainLooper()).post(ToggleRunnable(payload as Component, 0)) }

    override fun onError(message: String?) { Handler(Looper.getMainLooper()).post(ErrorToastRunnable(payload as Component, message, 1)) }
}
