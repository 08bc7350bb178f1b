/*
 * Callback contract through which a failed login hands back its Auth0Exception.
 */
package authcallback

import com.auth0.android.Auth0Exception

/** Told the error of a failed login request (MultiHandler kind 11). */
interface AuthErrorCallback {
    fun onResult(result: Auth0Exception)
}
