package app.bravo

/** A permission answer's callback (kind 0: the notification permission's, on a BravoFragment) is a SwitchCallback. */
typealias PermissionResultCallback = app.fragments.SwitchCallback
