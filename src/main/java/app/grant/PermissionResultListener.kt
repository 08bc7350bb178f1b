/*
 * Callbacks for the end of a permission request.
 */
package app.grant

/** An activity that hears the outcome of the permission requests it makes (handlePermissionsGranted/Denied). */
interface PermissionResultListener {
    fun handlePermissionsGranted()
    /**
     * Receives the refused permissions.
     */
    fun handlePermissionsDenied(denied: List<String>)
}
