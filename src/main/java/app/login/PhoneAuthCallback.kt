/*
 * Receives Firebase phone-verification callbacks in one of two roles chosen by kind. With kind 0,
 * target is the PhoneAuthOptions of a request and delegate is another PhoneAuthCallback. Every
 * event is forwarded to that delegate, except a failure for which zzach.zza returns true; that
 * failure instead restarts verification with the Recaptcha flow forced. With any other kind,
 * target is a BravoActivity and delegate is the form handed to its setFormEnabled and to
 * SignInCompleteListener, and the private handlers drive sign-in, error messages and navigation to
 * the code-entry page. The code-sent path stores the verification id in
 * FirebaseAuthHelper.pendingTag.
 */
package app.login

import android.util.Log

import app.auth.FirebaseAuthHelper
import app.auth.SignInCompleteListener
import app.map.util.MapSupport

import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import app.preview.util.AppSupport
import com.google.android.gms.internal.firebase_auth_api.zzach
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks

import design.vitaminak.myfirst150wordslite.R

import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException

import logging.Logger3 as Logger

/**
 * Kind 0 wraps another callback and re-triggers verification with the Recaptcha flow when needed;
 * any other kind drives the phone login screen of [BravoActivity].
 */
class PhoneAuthCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val delegate: Any?
) : OnVerificationStateChangedCallbacks() {
    /**
     * Signs in straight away with a credential that Firebase delivered without a typed code. The
     * outcome goes to a SignInCompleteListener with code 5, registered against the activity so it
     * follows that activity's lifecycle.
     */
    private fun handleVerificationCompleted(credential: PhoneAuthCredential) {
        Logger.instance.debug("onVerificationCompleted:$credential")
        val form = delegate
        val activity = target as BravoActivity
        // getAuth can return null, and the safe calls then skip sign-in silently with no message
        // to the user.
        FirebaseAuthHelper
            .getAuth(activity, false)
            ?.signInWithCredential(credential)
            ?.addOnCompleteListener(
                activity, SignInCompleteListener(
                    activity, form, 5
                )
            )
    }

    /**
     * Each branch re-enables the form so the user can try again, and only the feedback differs.
     * Invalid credentials and an exhausted SMS quota show string resources, while any other error
     * shows a dialog with the exception's localized text.
     */
    private fun handleVerificationFailed(e: FirebaseException) {
        Logger.instance.error("onVerificationFailed: %s", e.localizedMessage)
        val form = delegate
        val activity = target as BravoActivity
        when (e) {
            is FirebaseAuthInvalidCredentialsException -> {
                activity.setFormEnabled(form, true)

                AppSupport.showMessage(activity, R.string.firebase_invalid_request, null)
            }

            is FirebaseTooManyRequestsException -> {
                activity.setFormEnabled(form, true)

                AppSupport.showMessage(activity, R.string.firebase_sms_quota_exceeded, null)
            }

            else -> {
                activity.setFormEnabled(form, true)

                AppSupport.showDialog(activity, true, "Phone Login Failed: %s", e.localizedMessage)
            }
        }
    }

    private fun handleCodeSent(
        verificationId: String,
        token: ForceResendingToken
    ) {
        Logger.instance.debug("onCodeSent:$verificationId")
        val form = delegate
        val activity = target as BravoActivity
        // The form is re-enabled before navigating, so it is usable again if the user returns from
        // the verify-phone page.
        activity.setFormEnabled(form, true)

        // Takes the first page whose subtype or type marks it as the verify-phone page.
        // The page tagged "dev:login-phone-code" is used when there is no match or any link in the
        // app-data chain is null.
        val page = (BravoApp.appConfig?.appData?.pageList?.pages?.firstOrNull { p ->
            p.subtype == "verify-phone" || p.type == "page:login:verify-phone"
        } ?: MapSupport.findEntryByTag("dev:login-phone-code"))

        // With neither page found the user sees only a message, yet the verification id below is
        // still stored.
        if (page != null) {
            AppSupport.showPage(
                activity,
                page
            )
        } else {
            AppSupport.showMessage(activity, R.string.firebase_missing_verify_phone_page, null)
        }

        FirebaseAuthHelper.pendingTag = verificationId
    }

    /**
     * The three forwarding overrides share one rule: kind 0 passes the event unchanged to the
     * wrapped callback, and any other kind handles it here. For the timeout, handling it here
     * means the base class's default.
     */
    override fun onCodeAutoRetrievalTimeOut(verificationId: String) {
        when (kind) {
            0 -> {
                // The bare cast smart-casts delegate for the call below and throws
                // ClassCastException if delegate is not a PhoneAuthCallback.
                delegate as PhoneAuthCallback
                delegate.onCodeAutoRetrievalTimeOut(verificationId)
            }

            else -> {
                super.onCodeAutoRetrievalTimeOut(verificationId)
            }
        }
    }

    override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
        when (kind) {
            0 -> {
                delegate as PhoneAuthCallback
                delegate.onCodeSent(verificationId, token)
            }

            else -> {
                handleCodeSent(verificationId, token)
            }
        }
    }

    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        when (kind) {
            0 -> {
                delegate as PhoneAuthCallback
                delegate.onVerificationCompleted(credential)
            }

            else -> {
                handleVerificationCompleted(credential)
            }
        }
    }

    override fun onVerificationFailed(e: FirebaseException) {
        when (kind) {
            0 -> {
                // The boolean returned by zzach.zza decides between a retry and reporting the
                // failure to the wrapped callback.
                val retryWithRecaptcha = zzach.zza(e)
                val options = target as PhoneAuthOptions
                if (retryWithRecaptcha) {
                    // Sets the flag on the same options object held in target, so the retried
                    // request and any later use of that object carry the forced Recaptcha setting.
                    options.forceRecaptchaFlow = true
                    Log.d(
                        "FirebaseAuth",
                        "Re-triggering phone verification with Recaptcha flow forced for phone number " + options.phoneNumber
                    )
                    // Starts a new verification; its results arrive through the callbacks held in
                    // the options, not as a return value.
                    PhoneAuthProvider.verifyPhoneNumber(options)
                } else {
                    Log.d(
                        "FirebaseAuth",
                        "Invoking original failure callbacks after phone verification failure for " + options.phoneNumber + ", error - " + e.message
                    )
                    delegate as PhoneAuthCallback
                    delegate.onVerificationFailed(e)
                }
            }

            else -> {
                handleVerificationFailed(e)
            }
        }
    }
}
