package request

import permission.Permission

/** Permissions asked for together under [requestCode]; each callback gets the answer. */
class PermissionRequest(val permissions: List<Permission>, var requestCode: Int, val callbacks: MutableList<(Any) -> Any>)

/** The helper fragment that launches permission requests is MultiServiceFactory's retained helper. */
typealias RetainedHelper = helpers.RetainedHelper
