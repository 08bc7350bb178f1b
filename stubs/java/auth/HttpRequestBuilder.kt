// Stand-in for Firebase Auth's recaptcha helper (firebase-auth is not served): it holds no provider settings and asks for no token.
package auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.FirebaseException

class HttpRequestBuilder {
    val providerConfig: Any? = null

    fun requestVerification(email: String?, forceRefresh: Boolean, action: RecaptchaAction): Task<String?> =
        Tasks.forException(FirebaseException("Firebase Auth is not available in this build"))
}
