/*
 * Serialises values to JSON text with Gson for storing in preferences.
 */
package app.prefs

import com.google.gson.Gson

/** Turns values into the JSON text that is saved in the app's preferences. */
class PrefStore {
    /**
     * One Gson instance serves every call.
     */
    private val gson = Gson()

    /**
     * A null value gives the text "null".
     */
    fun toJson(value: Any?): String = gson.toJson(value)
}
