/*
 * The prefs field is mutable and stays null until assigned.
 */
package h3

import android.content.SharedPreferences

/** The performance monitor's settings cache: [sharedPref] is its prefs, loaded once. */
class DeviceCacheManager {
    @JvmField var sharedPref: SharedPreferences? = null
}
