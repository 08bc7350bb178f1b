/*
 * Declares the listener that hears of each permission request.
 */
package permission

import app.permissions.Permission

/** Told of each permission as it is requested. */
interface PermissionObserver {
    fun onRequested(permission: Permission)
}
