package h3

import android.content.SharedPreferences

/** The performance monitor's settings cache: [a] is its prefs, loaded once. */
class w_2 {
    @JvmField var a: SharedPreferences? = null
}
