package account

import android.net.Uri
import android.os.Bundle
import app.auth.FirebaseAuthHelper
import com.google.firebase.auth.AuthResult
import com.tormenix.previewer.activities.BravoActivity
import links.LinkResult
import logging.Logger3

/**
 * Dispatches on type: 0 treats value as a pending dynamic link result, and any other type treats
 * it as an AuthResult.
 */
class LinkHandler(
    val activity: BravoActivity, val type: Int) : (Any?) -> Unit {
    override fun invoke(`value`: Any?) {
        when (type) {
            0 -> {
                val pendingDynamicLinkData = value as LinkResult?
                if (pendingDynamicLinkData != null) {
                    val data = pendingDynamicLinkData.data
                    var link: Uri? = null
                    if (data != null) {
                        val deepLink = data.deepLink
                        if (deepLink != null) {
                            link = Uri.parse(deepLink)
                        }
                    }

                    if (link != null) {
                        activity.handleDeepLink(link.toString())
                    }
                    // With no link data an empty Bundle is logged; if extras() returns null,
                    // nothing is logged.
                    val extras: Bundle? = if (data == null) Bundle() else data.extras()
                    if (extras != null) {
                        Logger3.log.debug("extras = %s", extras.toString())
                    }
                } else {
                    // A null result is only logged; no deep link is handled.
                    Logger3.log.error("No Firebase Dynamic Link found in intent")
                }
            }
            else -> {
                // Throws ClassCastException if value is not an AuthResult; a null user does
                // nothing.
                val user = (value as AuthResult).user
                val firebaseAuthCallback = FirebaseAuthHelper.pendingCallback
                if (user != null) {
                    user.createTask()?.addOnCompleteListener(
                        app.auth.SignInCompleteListener(activity, firebaseAuthCallback, 0)
                    )
                }
            }
        }
    }

}

/** After a sign-in, the signed-in user's ID token is fetched fresh; the login ends when it is had. */
private fun com.google.firebase.auth.FirebaseUser.createTask() = getIdToken(true)
