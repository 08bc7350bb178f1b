package app.permission

import android.app.Activity
import androidx.fragment.app.Fragment
import app.callback.ActionCallback
import app.media.gif.MultiServiceFactory
import permission.PermissionObserver

typealias Permission = app.permissions.Permission

/** Finds the helper fragment that asks for permissions: STANDARD takes MultiServiceFactory's retained helper of the fragment. */
enum class PermissionPolicy : (Any) -> Any {
    STANDARD;

    override fun invoke(target: Any): Any = MultiServiceFactory(target).getRetainedHelper(target as Fragment)
}

/** Has [asked] note each permission [activity] asks for. */
class RationaleHandler(val activity: Activity, val asked: ActionCallback) : PermissionObserver {
    override fun onRequested(permission: Permission) = asked(permission)
}
