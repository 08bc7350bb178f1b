/*
 * Provides the lookup of the retained helper fragment behind permission requests, and an observer
 * that records each requested permission in PermissionPrefs. For a fragment, the lookup goes
 * through MultiServiceFactory. For an activity, the one helper kept in the shared holder is
 * reused, or one is created, attached and stored.
 */
package app.permissions

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.media.gif.MultiServiceFactory
import app.prefs.PermissionPrefs
import helpers.RetainedHelper
import permission.PermissionObserver

/**
 * Holds the app-wide default for finding the permission helper.
 */
object PermissionDefaults {
    /** The helper fragment that asks for a fragment's or an activity's permissions, added once. */
    val helperProvider: (Any) -> Any = { target ->
        if (target is Fragment) MultiServiceFactory(7).getRetainedHelper(target)
        else MultiServiceFactory.getHelperHolder().retainedHelper ?: RetainedHelper().also {
            (target as FragmentActivity).supportFragmentManager.beginTransaction().add(it, "RetainedHelper").commitNow()
            // The helper is stored only after commitNow has attached it, so later lookups get a
            // fragment that is already added. Any target that is neither a Fragment nor a
            // FragmentActivity fails the cast above.
            MultiServiceFactory.getHelperHolder().retainedHelper = it
        }
    }
}

/** Notes in [prefs] each permission [activity] requests. */
class PermissionRationale(private val activity: Activity, private val prefs: PermissionPrefs) : PermissionObserver {
    /**
     * The manifest name is the preference key, so asking twice for the same permission just
     * rewrites true.
     */
    override fun onRequested(permission: Permission) = prefs.setAsked(permission.manifestName)
}
