package authcallback

import authcore.AuthError

/** Told the error of a failed login request (MultiHandler kind 11). */
interface AuthErrorCallback {
    fun onResult(result: AuthError)
}
