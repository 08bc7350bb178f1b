package permission

/** The permissions requestPermissions asks for are the app's runtime permissions. */
typealias Permission = app.permissions.Permission

/** Told of each permission as it is requested. */
interface PermissionObserver {
    fun onRequested(permission: Permission)
}
