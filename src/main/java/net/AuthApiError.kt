/*
 * Declares a login error carrying the server's code, and the header bundle of a request.
 */
package net

import auth.IdTokenError

/** A login request the account server refused, with its error [code]. */
class AuthApiError(private val code: String?, message: String) : IdTokenError(message) {
    fun getCode(): String? = code
}

/** The headers of a request being built ([data] maps each header name to its value). */
class RequestBundle(val data: Any? = HashMap<String, String>())
