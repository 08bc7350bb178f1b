package account

import android.net.Uri
import android.os.Bundle
import app.auth.FirebaseAuthHelper
import authresult.UserResult
import com.tormenix.previewer.activities.BravoActivity
import links.LinkResult
import logging.Logger3

            else -> {
                // Throws ClassCastException if value is not a UserResult; a null user does
                // nothing.
                val user = (value as UserResult).user
                val firebaseAuthCallback = FirebaseAuthHelper.pendingCallback
                if (user != null) {
                    user.createTask()?.addOnCompleteListener(
                        com.google.firebase.messaging.j(activity, firebaseAuthCallback, false)
                    )
                }
            }
