package account

import com.bumptech.glide.c
import http.HttpRequest
import http.HttpResponse
import services.AppServices

/**
 * The result is cast to HttpResponse?, so callers must handle null.
 */
suspend fun fetchResponse(request:HttpRequest): HttpResponse? {
    return c.r(AppServices.httpClient().newCall(request), 3) as HttpResponse?
}
