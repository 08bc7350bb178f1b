/*
 * Fetches one user's credential by explicit authorization and returns it as the load value.
 * deliverResult then marks the load successful only when that value carries an access token.
 */
package app.auth2

import android.content.Context

import com.google.api.client.auth.oauth2.Credential
import com.wuman.android.auth.OAuthManager

import logging.Logger3 as Logger

class GetTokenLoader(
        context: Context,
        private val oauthManager: OAuthManager?,
        private val userId: String?) : AuthLoader(context) {

    override fun performLoad(): Any? {
        val token = oauthManager?.authorizeExplicitly(userId, null, null)?.result
        // The access token itself is never written to the log
        Logger.log("AuthManager: GetTokenLoader: explicit -> token: %s",
                if (token?.accessToken != null) "<redacted>" else null)
        return token
    }

    override fun deliverResult(loadResult: LoadResult) {
        val accessToken = (loadResult.value as Credential?)
                ?.accessToken
        // A null credential, a null token and an empty token all give false, and error is then set
        // to "error".
        val success = accessToken?.isNotEmpty() == true
        loadResult.success = success
        loadResult.error = if (success) null else "error"
    }

}
