// Stand-in for Firebase Auth (firebase-auth is not served, and it is a sign-in service): nobody is
// ever signed in, and every sign-in or verification answers that the service is not available
// (a malformed phone number is refused as invalid).
// Only the members the app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {
    /** Always null: no one can sign in without the service. */
    val currentUser: FirebaseUser? get() = null

    /** The recaptcha helper: none, the stand-in service asks for no recaptcha. */
    val k: auth.HttpRequestBuilder? get() = null

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = Tasks.forException(unavailable())

    fun signOut() {}

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance(): FirebaseAuth = instance
        internal fun unavailable() = FirebaseException("Firebase Auth is not available in this build")
    }
}

abstract class FirebaseUser {
    fun delete(): Task<Void> = Tasks.forException(FirebaseAuth.unavailable())

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forException(FirebaseAuth.unavailable())
}

class GetTokenResult(val token: String?)

interface AuthResult {
    val user: FirebaseUser?
}

open class AuthCredential

class PhoneAuthCredential : AuthCredential()

/**
 * The code argument is dropped here; in Firebase Auth, getErrorCode returns it.
 */
class FirebaseAuthInvalidCredentialsException(code: String, message: String) : FirebaseException(message)

object PhoneAuthProvider {
    /** Verification needs the service: [callbacks] are told it failed (a number not in +E.164 form is refused as invalid first). */
    @JvmStatic fun verifyPhoneNumber(options: PhoneAuthOptions) = options.callbacks.onVerificationFailed(
        if (options.phoneNumber?.matches(Regex("\\+[1-9][0-9]{6,14}")) != true)
            FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")
        else FirebaseAuth.unavailable())

    class ForceResendingToken

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }
}

class PhoneAuthOptions(val phoneNumber: String?, val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) {
    var forceRecaptchaFlow = false
}
