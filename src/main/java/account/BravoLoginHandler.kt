package account

import app.auth.AuthSuccessCallback
import app.bravo.util.BravoUtils
import ixvobex.IxvobexEvent
import app.ixvobex.IxvobexTracker
import app.deeplink.AppPrefs
import app.deeplink.DeepLinkHandler
import app.logging.Logger
import app.services.AppServices
import api.remote.model.BravoIdTokenPayload
import app.support.ClearAction
import app.support.FormConfig
import app.support.LoginResponseHandler
import app.support.RemoteAction
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.logIn
import design.vitaminak.myfirst150wordslite.R
import dialogs.showDialog
import helpers.bravoId
import helpers.showError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pages.findTabletPage
import responses.isSuccessCode

/**
 * Exchanges the auth token for an ID token, stores it, tracks the login, logs in to Purchases,
 * then runs the callback or navigates.
 */
class BravoLoginHandler(
    private val authToken: String?,
    private val params: String?,
    private val activity: BravoActivity,
    private val loadingView: FormConfig,
    private val retryOnFailure: Boolean,
    private val successCallback: AuthSuccessCallback?,
) {
    suspend fun login() {
        // The fetch runs off the main thread; a null result ends the login with no further action.
        val response = withContext(Dispatchers.Default) {
            FetchBravoIdToken(authToken, params).fetch()
        } ?: return

        // An error message comes from a non-2xx response or an exception; session preferences are
        // kept here.
        if (response.errorMessage != null) {
            activity.hideLoading(loadingView, true)

            val buttons = NavigationCallback()
            showDialog(
                activity,
                null,
                response.errorMessage,
                R.string.alert_ok_button_text,
                null,
                null,
                buttons
            )
            return
        }

        val body = response.body
        // A success code with no body is treated as a failure: the session is cleared and auth
        // configuration runs again.
        if (!isSuccessCode(response.statusCode) || body == null) {
            activity.hideLoading(loadingView, true)
            BravoUtils.clearSessionPreferences()
            BravoApp.authConfig?.invoke(activity)
            showError(activity, body ?: activity.getString(R.string.exchange_idtoken_issue))
            I6.e.b().f(ClearAction())
            return
        }

        val idTokenPayload: BravoIdTokenPayload? = try {
            AppServices.json().decodeFromString(BravoIdTokenPayload.serializer(), body)
        } catch (e: Exception) {
            Logger.log("Exception parsing bravo idToken: %s", e.localizedMessage)
            I6.e.b().f(ClearAction())
            null
        }

        if (idTokenPayload == null) {
            Logger.log("Bravo idToken is null")
            I6.e.b().f(ClearAction())
            return
        }

        idTokenPayload.idToken?.let { BravoUtils.savePreference(it, "bravo_id_token") }

        AppServices.json()
            .encodeToString(BravoIdTokenPayload.serializer(), idTokenPayload)
            .let { BravoUtils.savePreference(it, "entire_bravo_id_token") }

        idTokenPayload.email?.let {
            BravoUtils.savePreference(it, "bravo_email")
        }
        // The elvis branch runs at least when userId is null; it writes the email under
        // bravo_email again, leaving user_id unset.
        idTokenPayload.userId?.let {
            BravoUtils.savePreference(com.bumptech.glide.d_2.toDisplayString(it), "user_id")
        } ?: idTokenPayload.email?.let {
            BravoUtils.savePreference(it, "bravo_email")
        }

        // Track the login event
        val trackerContext = IxvobexTracker.currentContext()
        val anonymousId = IxvobexTracker.anonymousId()
        // Reads back the user_id saved above, so tracking must follow that save.
        val trackedUserId = AppPrefs.resolve(BravoUtils.getPreference("user_id"))
        val statusFlag = com.bumptech.glide.d_2.isDemoWithoutSession()
        val properties = IxvobexTracker.buildProperties(trackerContext)
        val timestamp = System.currentTimeMillis().toString()
        IxvobexTracker.send(
            IxvobexEvent("track", "User Logged", anonymousId, trackedUserId, statusFlag, properties, timestamp)
        )

        com.bumptech.glide.d_2.toDisplayString(idTokenPayload.userId)
        // Purchases gets the userId, else the email, else bravoId().
        val userId = com.bumptech.glide.d_2.toDisplayString(idTokenPayload.userId) ?: idTokenPayload.email
        // Log in to RevenueCat Purchases
        Purchases.sharedInstance.logIn(userId ?: bravoId(), LoginResponseHandler(userId))

        // Scopes are kept in memory and also persisted as JSON; apply writes asynchronously.
        BravoApp.scopes = idTokenPayload.scopes
        AppPrefs.prefs
            .edit()
            .putString("user_scopes", AppPrefs.store.toJson(idTokenPayload.scopes))
            .apply()
        DeepLinkHandler.pageLoadPending = false

        // A callback replaces both finishLogin and navigation.
        if (successCallback != null) {
            successCallback.onSuccess()
            return
        }

        if (!DeepLinkHandler.eventsDisabled) {
            DeepLinkHandler.introShown = false
        }

        val tabletPage = findTabletPage()
        val scan = tabletPage?.remote?.scan
        val details = scan?.details
        val organization = details?.organization

        // Navigation needs the page, scan, details and organization; without any of them the login
        // finishes with the retry flag.
        if (tabletPage == null || scan == null || details == null || organization == null) {
            activity.finishLogin(retryOnFailure)
            return
        }

        val remote = RemoteAction(
            id = tabletPage.id,
            note = "postlogin",
            organization = organization,
            remote = tabletPage.remote,
        )
        activity.navigateTo(remote, true, loadingView)
    }
}
