package account

import android.net.Uri
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.auth.FirebaseAuthHelper
import app.deeplink.FormInputs
import app.deeplink.FormUploader
import app.page.FontFile
import app.text.StringUtils
import com.tormenix.previewer.activities.BravoActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import design.vitaminak.myfirst150wordslite.R
import logging.Logger3

class ActivityCallbacks(val activity: BravoActivity) :
    ActivityResultCallback<Any?>, OnCompleteListener<Any?>, OnFailureListener {

    /**
     * A null uri means no media was picked.
     */
    override fun onActivityResult(value: Any?) {
        // Its body (the picked file added to the form and uploaded) waits in ActivityCallbacks.2.kt for the form pieces it calls.
    }

    /**
     * On success a completion listener is attached with the current auth. On failure the login is
     * finished and an error is shown.
     */
    override fun onComplete(task: Task<Any?>) {
        if (task.isSuccessful) {
            Logger3.log.debug("processGoogleLogin:success")
            val auth = FirebaseAuthHelper.getAuth(activity, false)
            FirebaseAuthHelper.attachCompletionListener(
                activity,
                auth?.currentUser,
                FirebaseAuthHelper.pendingCallback,
                true
            )
        } else {
            val e1 = task.exception
            Logger3.log.error("processGoogleLogin:failure: %s", e1?.localizedMessage)
            activity.finishLogin(FirebaseAuthHelper.pendingCallback, true)
            com.bumptech.glide.c.d(
                activity,
                R.string.firebase_google_login_error, null
            )
        }
    }

    override fun onFailure(e: java.lang.Exception) {
        Logger3.log.error("Error in processGoogleLoginAlternative: %s", e.localizedMessage)
        activity.finishLogin(FirebaseAuthHelper.pendingCallback, true)
        var message = e.localizedMessage
        // Adds a SHA-1 certificate hint to the shown message when the error mentions the developer
        // console setup.
        if (message != null && StringUtils.contains(
                message,
                "Developer console is not set up correctly",
                true
            )
        ) {
            message = e.localizedMessage?.plus(". Please verify that your SHA-1 certificate is added in your Firebase project")
        }
        com.bumptech.glide.c.d(activity, R.string.firebase_google_login_error, message)
    }
}
