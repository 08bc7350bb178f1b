/*
 * Holds every client setting in read-only properties fixed at construction, so a config cannot
 * change while a request uses it.
 */
package http

import org.apache.http.HttpHost
import java.net.InetAddress

/** A request's client settings (redirects, authentication, timeouts, proxy, cookie policy). */
class RequestConfig(
    val expectContinue: Boolean,
    val proxy: HttpHost?,
    val localAddress: InetAddress?,
    val staleConnectionCheck: Boolean,
    val cookiePolicy: String?,
    val handleRedirects: Boolean,
    val relativeRedirectsAllowed: Boolean,
    val circularRedirectsAllowed: Boolean,
    val maxRedirects: Int,
    val authenticationEnabled: Boolean,
    val targetSchemePreferences: Collection<String>?,
    val proxySchemePreferences: Collection<String>?,
    val connectionRequestTimeout: Int,
    val connectTimeout: Int,
    val socketTimeout: Int,
) {
    /**
     * Derived rather than stored: true exactly when relative redirects are not allowed. For
     * example, relativeRedirectsAllowed false gives true.
     */
    val rejectRelativeRedirect: Boolean get() = !relativeRedirectsAllowed
}
