package request

import app.permissions.Permission

/** Permissions asked for together under [requestCode]; each callback gets the answer. */
class PermissionRequest(val permissions: List<Permission>, var requestCode: Int, val callbacks: MutableList<(Any) -> Any>)
