/*
 * Deletes the stored credential for one user through the OAuth manager in performLoad, and keeps
 * the outcome in isDeleted so that deliverResult, called later, can report success or an error.
 */
package app.auth2

import android.content.Context

import com.wuman.android.auth.OAuthManager

import logging.Logger3 as Logger

class DeleteTokenLoader(
        context: Context,
        private val oauthManager: OAuthManager?,
        private val userId: String?) : AuthLoader(context) {
    var isDeleted = false

    override fun performLoad(): Any? {
        // A null manager, or a null result from it, counts as not deleted.
        isDeleted = oauthManager?.deleteCredential(userId, null, null)?.result
                ?: false
        Logger.log("AuthManager: DeleteTokenLoader - token deleted: " + isDeleted)
        return null
    }

    override fun deliverResult(loadResult: LoadResult) {
        loadResult.success = isDeleted
        loadResult.error = if (isDeleted) null else "error"
    }

}
