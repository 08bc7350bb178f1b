/*
 * Event-bus subscribers, all on the main thread, that carry out account actions on the hosting
 * BravoActivity. onLogin runs the login flow, saves the returned credential under scoped keys and
 * passes its access token to BravoLoginHandler. logout clears session preferences and roles and
 * reopens the start page. refreshIfExpired reads the expiry saved by onLogin to refresh the top
 * page. The subscribers fire only while the object is registered with the bus.
 */
package account

import androidx.lifecycle.lifecycleScope
import app.action.FirebaseLogoutAction
import app.action.LoginAction
import app.action.LogoutAction
import app.action.LogoutDeleteAction
import app.auth.FirebaseAuthHelper
import app.auth2.AuthConfig
import app.auth2.DeleteTokenLoader
import app.auth2.GetTokenLoader
import app.auth2.WebViewDialogController
import app.bravo.util.BravoUtils
import app.deeplink.AppPrefs
import app.fragments.refreshResponse
import app.preview.util.AppSupport
import com.google.api.client.auth.oauth2.Credential
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.wuman.android.auth.OAuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger3
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.CommonUtils

/** Runs the login, log-out and delete-account actions taps post on the event bus, on [activity]. */
class LoginActions(private val activity: BravoActivity) {

    /** Logs in with the app's login service, then exchanges its token for the app's ID token. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(action: LoginAction) {
        // Without login settings in the app config, the login stops here after logging an error.
        val settings = BravoApp.appConfig?.appData?.auth?.settings ?: return Logger3.error("No login settings in the app")
        val config = AuthConfig(settings)
        // config.flow is asserted non-null, so a config without a flow throws here.
        val manager = OAuthManager(config.flow!!, WebViewDialogController(config, activity.supportFragmentManager))
        // A login whose ID-token exchange then fails forgets the login service's stored credential (BravoLoginHandler).
        BravoApp.resetLogin = { DeleteTokenLoader(it, manager, config.userId).load() }
        activity.lifecycleScope.launch {
            // The token fetch runs on the IO dispatcher, and the code after it continues on
            // lifecycleScope's main dispatcher.
            val result = withContext(Dispatchers.IO) { GetTokenLoader(activity, manager, config.userId).load() }
            val credential = result.value as Credential?
            if (!result.success || credential == null) {
                // A failed result or a null credential shows the error dialog and ends the login,
                // with nothing saved.
                AppSupport.showMessageDialog(activity, true, result.error, null, 0)
                return@launch
            }
            // Loading shows before the saves; logout turns it off again with showLoading(false).
            activity.showLoading(true)
            CommonUtils.savePreference(credential)
            BravoUtils.saveScopedPreference(credential.accessToken, "access_token")
            // Refresh token and expiry are saved only when the credential carries them. The expiry
            // goes in as epoch milliseconds in decimal text, which refreshIfExpired parses back
            // with toLongOrNull.
            credential.refreshToken?.let { BravoUtils.saveScopedPreference(it, "customLoginRefreshToken") }
            credential.expirationTimeMilliseconds?.let { BravoUtils.saveScopedPreference(it.toString(), "customLoginExpireAt") }
            // Only the access token is passed on; the other arguments are null or false.
            BravoLoginHandler(credential.accessToken, null, activity, null, false, null).login()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(action: LogoutAction) = logout()

    /** Log out with provider firebase: the Firebase user signs out too. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFirebaseLogout(action: FirebaseLogoutAction) {
        // getAuth may answer null, and then only the app session ends.
        FirebaseAuthHelper.getAuth(activity, true)?.signOut()
        logout()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutDelete(action: LogoutDeleteAction) = CallbackHandler(activity, 0).onProceed()

    /** Back on screen with the login service's token expired (customLoginExpireAt): the page on top gets a fresh one with the refresh token. */
    fun refreshIfExpired() {
        // A missing or non-numeric expiry returns here, so a session without a saved expiry is
        // never refreshed by this.
        val expireAt = AppPrefs.getString(CommonUtils.getScopedKey("customLoginExpireAt"))?.toLongOrNull() ?: return
        // Example: a stored 5000 with the clock at 6000 goes on to refresh, and at 4000 it
        // returns. An expiry equal to now counts as expired.
        if (expireAt > System.currentTimeMillis()) return
        // Only the last BravoFragment in the manager's list is refreshed; with none present
        // nothing happens.
        val page = activity.supportFragmentManager.fragments.lastOrNull { it is app.fragments.BravoFragment } as app.fragments.BravoFragment? ?: return
        // Launched in lifecycleScope, so the refresh is cancelled along with the activity's
        // lifecycle.
        activity.lifecycleScope.launch { page.refreshResponse(false, false, false) }
    }

    /** Ends the session: its tokens and roles go, and the app starts again from its start page. */
    fun logout() {
        BravoUtils.clearSessionPreferences()
        // Roles are cleared both in memory and in the saved user_scopes key, so neither carries
        // over to the next session.
        BravoApp.userScopes = null
        AppPrefs.remove("user_scopes")
        activity.showLoading(false)
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack
        // before the start page opens.
        activity.supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        AppSupport.openStartPage(activity)
    }
}
