/*
 * Turns a failed HTTP response into one message for the user.
 */
package network

import okhttp3.Response
import org.json.JSONObject

/** What went wrong, as the backend tells it: its JSON "error" or "message", else the body, else the status line. */
fun Response.getErrorMessage(): String {
    val text = try { body?.string() } catch (e: Exception) { null }
    val fromJson = try { JSONObject(text ?: "").let { it.optString("error").ifEmpty { it.optString("message") } } } catch (e: Exception) { "" }
    // For example, {"error":"x"} gives x, a plain-text body gives itself, and a blank body gives a
    // status line such as "404 Not Found".
    return fromJson.ifEmpty { text?.takeIf { it.isNotBlank() } ?: "$code $message" }
}
