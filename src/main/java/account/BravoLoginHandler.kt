/*
 * Finishes a login by trading the auth token for an ID token, then stores the session and sends
 * the user on. login runs FetchBravoIdToken.fetch off the main path and handles the reply in
 * order. An error message shows an OK dialog. A bad status or a missing body wipes the session
 * preferences and resets login. A payload that fails to parse, or that AuthFlowManager.check
 * refuses, stops the flow. On success it writes scoped preferences, queues a tracking event, logs
 * in to Billing and saves the scopes. It then calls the success callback or opens the login page's
 * remote action, falling back to finishLogin.
 */
package account

import app.auth.AuthSuccessCallback
import app.bravo.util.BravoUtils
import ixvobex.IxvobexEvent
import app.ixvobex.IxvobexTracker
import app.deeplink.AppPrefs
import app.deeplink.DeepLinkHandler
import logging.Logger3 as Logger
import services.AppServices
import api.remote.model.BravoIdTokenPayload
import app.action.ClearAction
import app.support.LoginResponseHandler
import app.action.RemoteAction
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import app.billing.Billing
import design.vitaminak.myfirst150wordslite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util2.AppUtils.Companion.findLoginPage

/**
 * loadingView is passed unchanged to hideLoading and navigateTo; retryOnFailure matters only when
 * no post-login remote action can be built.
 */
class BravoLoginHandler(
    private val authToken: String?,
    private val params: String?,
    private val activity: BravoActivity,
    private val loadingView: Any?,
    private val retryOnFailure: Boolean,
    private val successCallback: AuthSuccessCallback?,
) {
    suspend fun login() {
        // The blocking network call runs on Dispatchers.Default, and login resumes in the caller's
        // context afterwards, so the activity calls below run in the caller's context.
        val response = withContext(Dispatchers.Default) {
            FetchBravoIdToken(authToken, params).fetch()
        } ?: return

        // Exceptions caught in fetch, and non-200/201 replies whose error text is present, end
        // here with an OK dialog, leaving stored preferences as they were.
        if (response.errorMessage != null) {
            activity.hideLoading(loadingView, true)

            app.preview.util.AppSupport.showOkDialog(
                activity,
                null,
                response.errorMessage,
                null,
                true
            )
            return
        }

        val body = response.body
        // A success code with no body is treated as a failure: the session is cleared and the
        // login reset.
        if (response.statusCode !in 200..299 || body == null) {
            activity.hideLoading(loadingView, true)
            BravoUtils.clearSessionPreferences()
            BravoApp.resetLogin?.invoke(activity)
            app.preview.util.AppSupport.showMessageDialog(activity, true, body ?: activity.getString(R.string.exchange_idtoken_issue), null, 0)
            org.greenrobot.eventbus.EventBus.getDefault().post(ClearAction())
            return
        }

        // A decoding exception becomes null, so the one null check below handles both bad JSON and
        // an absent payload.
        val idTokenPayload: BravoIdTokenPayload? = try {
            AppServices.json().decodeFromString(BravoIdTokenPayload.serializer(), body)
        } catch (e: Exception) {
            Logger.log("Exception parsing bravo idToken: %s", e.localizedMessage)
            org.greenrobot.eventbus.EventBus.getDefault().post(ClearAction())
            null
        }

        if (idTokenPayload == null) {
            Logger.log("Bravo idToken is null")
            org.greenrobot.eventbus.EventBus.getDefault().post(ClearAction())
            return
        }

        // The ID token must pass the check against the backend's keys (jwks.json) before the session is kept.
        auth.AuthFlowManager.check(idTokenPayload.idToken, authToken)?.let { refused ->
            Logger.log("Bravo idToken refused: %s", refused)
            // check returns a reason when it refuses the token and null when it accepts it; on
            // refusal the session is wiped as in the bad-status case, and the reason is appended
            // to the dialog text.
            activity.hideLoading(loadingView, true)
            BravoUtils.clearSessionPreferences()
            BravoApp.resetLogin?.invoke(activity)
            app.preview.util.AppSupport.showMessageDialog(activity, true, activity.getString(R.string.exchange_idtoken_issue) + " " + refused, null, 0)
            return
        }

        // The token alone and the whole payload, re-encoded as JSON, are stored under separate
        // keys.
        idTokenPayload.idToken?.let { BravoUtils.saveScopedPreference(it, "bravo_id_token") }
        // The session is logged in (the start page may need a role); log out clears it with the session preferences.
        BravoUtils.saveScopedPreference(true, "app_user_logged_in")

        AppServices.json()
            .encodeToString(BravoIdTokenPayload.serializer(), idTokenPayload)
            .let { BravoUtils.saveScopedPreference(it, "entire_bravo_id_token") }

        idTokenPayload.email?.let {
            BravoUtils.saveScopedPreference(it, "bravo_email")
        }
        // user_id is written through toDisplayString before the tracking block reads it back with
        // getPreference, so this order must hold.
        idTokenPayload.userId?.let {
            BravoUtils.saveScopedPreference(app.preview.util.AppHelpers.toDisplayString(it), "user_id")
        } ?: idTokenPayload.email?.let {
            BravoUtils.saveScopedPreference(it, "bravo_email")
        }

        // Track the login event
        val currentAppId = IxvobexTracker.getCurrentAppId()
        // anonymousId is also the last fallback for the Billing login id below.
        val anonymousId = IxvobexTracker.getAnonymousId()
        val trackedUserId = BravoUtils.getPreference("user_id")
        val statusFlag = app.preview.util.AppHelpers.isDemoWithoutSession()
        val properties = IxvobexTracker.buildEventData(currentAppId)
        val timestamp = System.currentTimeMillis().toString()
        IxvobexTracker.enqueueEvent(
            IxvobexEvent("track", "User Logged", anonymousId, trackedUserId, statusFlag, properties, timestamp)
        )

        app.preview.util.AppHelpers.toDisplayString(idTokenPayload.userId)
        // Purchases gets the userId, else the email, else the tracker's anonymous id.
        val userId = idTokenPayload.userId?.let { app.preview.util.AppHelpers.toDisplayString(it) } ?: idTokenPayload.email
        // Log in to RevenueCat Purchases
        Billing.logIn(userId ?: anonymousId ?: "", LoginResponseHandler(userId))

        // Scopes are kept in memory on BravoApp and as JSON in AppPrefs under user_scopes.
        BravoApp.userScopes = idTokenPayload.scopes
        AppPrefs.prefs
            .edit()
            .putString("user_scopes", AppPrefs.store.toJson(idTokenPayload.scopes))
            .apply()
        DeepLinkHandler.pageLoadPending = false

        // A supplied callback takes over entirely: the intro flag reset and the navigation below
        // are skipped.
        if (successCallback != null) {
            successCallback.onSuccess()
            return
        }

        if (!DeepLinkHandler.eventsDisabled) {
            DeepLinkHandler.introShown = false
        }

        val loginPage = findLoginPage()
        val scan = loginPage?.remote?.scan
        val details = scan?.details
        val organization = details?.organization

        // A missing link anywhere in loginPage.remote.scan.details.organization leads to
        // finishLogin instead of navigation.
        if (loginPage == null || scan == null || details == null || organization == null) {
            activity.finishLogin(retryOnFailure)
            return
        }

        val remote = RemoteAction(
            id = loginPage.id,
            note = "postlogin",
            organization = organization,
            remote = loginPage.remote,
        )
        activity.navigateTo(remote, true, loadingView)
    }
}
