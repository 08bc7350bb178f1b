package app.auth

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.BravoApp

/** Firebase sign-in of apps whose auth type is "firebase": the auth instance and the login in progress. */
object FirebaseAuthHelper {
    /** The callback of the login in progress, run once it ends. */
    @JvmField var pendingCallback: AuthSuccessCallback? = null
    /** The verification id of the phone login in progress. */
    @JvmField var pendingTag: String? = null

    @JvmStatic fun isEnabled(): Boolean = BravoApp.appConfig?.appData?.auth?.type == "firebase"

    @JvmStatic fun getAuth(context: Context, create: Boolean): FirebaseAuth? = if (isEnabled() || create) FirebaseAuth.getInstance() else null

    /** A Firebase sign-in ended: with [user] signed in the login ends as a phone sign-in's does (SignInCompleteListener), [callback] running; else the login page stays. */
    @JvmStatic fun attachCompletionListener(activity: BravoActivity, user: FirebaseUser?, callback: AuthSuccessCallback?, signedIn: Boolean) =
        activity.finishLogin(callback, !signedIn || user == null)
}
