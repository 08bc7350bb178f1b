package account

import com.bumptech.glide.c
import okhttp3.Request as HttpRequest
import okhttp3.Response as HttpResponse
import services.AppServices

/**
 * Tries the request 3 times while it fails to connect, so callers must handle null.
 */
suspend fun fetchResponse(request:HttpRequest): HttpResponse? {
    return c.r(AppServices.httpClient().newCall(request), 3)
}
