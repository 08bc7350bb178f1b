/*
 * Runs the token refresh on the IO dispatcher, saves the returned access token and expiry in
 * scoped preferences, then refreshes the page state. A null body only logs an error. A body that
 * is not a JSON object skips both the saving and the page refresh. A missing field skips only the
 * saving.
 */
package app.fragments

import app.bravo.util.BravoUtils
import logging.Logger3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Refreshes the custom login token with [refreshCustomLoginToken], stores the
 * new access token and its expiry and then calls
 * [BravoFragment.refreshPageState].
 */
suspend fun BravoFragment.refreshResponse(reload: Boolean, withCache: Boolean, withNotify: Boolean) {
    // refreshCustomLoginToken does blocking network I/O, so it runs off the caller's dispatcher,
    // and the coroutine resumes on the original dispatcher afterwards.
    val refreshResponse = withContext(Dispatchers.IO) {
        refreshCustomLoginToken()
    }
    // The response carries tokens, so only its presence is logged.
    Logger3.info("refresh response = %s", if (refreshResponse == null) null else "[redacted]")
    if (refreshResponse == null) {
        Logger3.error("Could not refresh custom login token: refreshResponse is null")
    } else {
        try {
            val json = JSONObject(refreshResponse)
            try {
                val accessToken = json.getString("accessToken")
                BravoUtils.saveScopedPreference(
                    accessToken,
                    "app_oauth_token"
                )
                // Reached only after accessToken was read and saved, so a missing or non-numeric
                // expireAt leaves the new token stored beside the previous expiry.
                val expireAt = json.getLong("expireAt")
                BravoUtils.saveScopedPreference(
                    expireAt.toString(),
                    "customLoginExpireAt"
                )
            } catch (e: JSONException) {
                Logger3.error("RefreshResponse: %s, error: %s", "[redacted]", e.localizedMessage)
            }
            try {
                // Runs even when the inner block saved nothing, because that block's JSONException
                // has already been caught above.
                refreshPageState(reload, withCache, withNotify, false)
            } catch (e: JSONException) {
                Logger3.error("Error parsing refreshResponse: %s (%s)", "[redacted]", e.localizedMessage)
            }
        } catch (e: JSONException) {
            Logger3.error("Error parsing refreshResponse: %s (%s)", "[redacted]", e.localizedMessage)
        }
    }
}
