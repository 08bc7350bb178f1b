/*
 * Keeps a queue of strings in memory that mirrors one shared-preferences value.
 */
package storage

import android.content.SharedPreferences
import java.util.ArrayDeque

/** A queue of strings kept in [prefs] under [key], each followed by [separator] (DeferredTask(11) writes it back). */
class SharedPreferencesQueue(val prefs: SharedPreferences, val key: String, val separator: String) {
    val values = ArrayDeque<String>()
}
