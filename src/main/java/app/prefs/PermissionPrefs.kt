/*
 * Stores in a private preference file which permissions have been asked for, keyed by manifest
 * name.
 */
package app.prefs

import android.content.Context

/** Remembers which permissions the app has asked for. */
class PermissionPrefs(context: Context) {
    /**
     * "permissions" is the file name; MODE_PRIVATE keeps it to this app.
     */
    private val prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE)

    /**
     * apply writes to disk in the background and doesn't report failure.
     */
    fun setAsked(permission: String) = prefs.edit().putBoolean(permission, true).apply()
}
