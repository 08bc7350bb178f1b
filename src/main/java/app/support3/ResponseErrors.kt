/*
 * Builds the text for a failed response and reads the body only once. A JSON "message" that is
 * missing or empty falls back to the body text, and an empty body gives "HTTP" plus the status
 * code.
 */
package app.support3

import app.helpers.AppUtils
import okhttp3.Response
import org.json.JSONObject

/** The error a refused request answered: its JSON "message", else its body text, else its status. */
fun AppUtils.readError(response: Response): String {
    val body = response.body?.string().orEmpty()
    val message = runCatching { JSONObject(body).optString("message") }.getOrNull()
    return message?.ifEmpty { null } ?: body.ifEmpty { "HTTP ${response.code}" }
}
