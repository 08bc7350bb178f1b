/*
 * Holds a session event's fields and writes them as JSON text.
 */
package session

import org.json.JSONObject

/** A session event sent to the app-quality transport, as its JSON [fields]. */
class SessionEvent(val fields: Map<String, Any?>) {
    fun toJson(): String = JSONObject(fields).toString()
}
