package account

import app.preview.util.AppSupport
import okhttp3.Request
import okhttp3.Response
import services.AppServices

/**
 * Tries the request 3 times while it fails to connect, so callers must handle null.
 */
suspend fun fetchResponse(request:Request): Response? {
    return AppSupport.executeWithRetries(AppServices.httpClient().newCall(request), 3)
}
