package app.callback

/** Told the answer (a PermissionResult) to a permission request. */
typealias PermissionCallback = (Any) -> Any
