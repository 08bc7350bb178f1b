/*
 * Runs the login flows of a previewed app end to end under Robolectric against a local HTTP
 * backend. Each test launches an app by id, waits through PreviewHost.idleUntil with a ten-second
 * limit, taps views found by their text, and plays the login dialog's browser step by fetching its
 * page and replaying the redirect. Shared state lives in BravoApp fields and scoped preferences.
 * For that reason each test clears the user's scopes first and tears down every activity it
 * started.
 */
package account

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.deeplink.AppPrefs
import app.fragments.MenuFragment
import app.login.PhoneAuthCallback
import auth.AuthFlowManager
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.sun.net.httpserver.HttpServer
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.wuman.android.auth.OAuthDialogFragment
import host.PreviewHost
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import util.CommonUtils
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/** The login page's login through the backend stand-in (its ID token checked against jwks.json, a forged one refused), in an app with an id of its own, a refresh after expiry, a refused code, log out; delete account in the demo session; the login page's post-login page; a malformed phone number refused; a code sent with no page to enter it; a failed Google sign-in; an impersonation login's jwe from the tenant host. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class LoginTest {
    /**
     * A new backend is started for each test and stopped after it.
     */
    private lateinit var backend: HttpServer

    // the activities a test started: stopped after it, so that none hears the next test's taps on the event bus
    private val started = mutableListOf<ActivityController<BravoActivity>>()

    /**
     * userScopes is cleared so a previous test's login leaves no roles behind.
     */
    @Before fun startBackend() { backend = PreviewHost.startBackend(); BravoApp.userScopes = null }
    /**
     * The activities are torn down before the backend stops.
     */
    @After fun stopBackend() { started.forEach { it.pause().stop().destroy() }; backend.stop(0) }

    /**
     * Records the controller so stopBackend can destroy it.
     */
    private fun launch(id: String) = PreviewHost.launch(backend, id).also { started += it }

    /**
     * Fails the test if done is still false after 10 000 ms.
     */
    private fun until(done: () -> Boolean) = assertTrue(PreviewHost.idleUntil({ done() }, 10_000))
    /**
     * The top page is the last MenuFragment the fragment manager holds; it is null before there is
     * any.
     */
    private fun top(a: BravoActivity) = a.supportFragmentManager.fragments.lastOrNull { it is MenuFragment } as MenuFragment?
    private fun pref(key: String) = AppPrefs.getString(CommonUtils.getScopedKey(key))
    /**
     * Null when no alert dialog has been shown.
     */
    private fun dialogText() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Searches depth first for a TextView whose whole text equals text; the first match in child
     * order wins.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun tap(a: BravoActivity, text: String) {
        // Waits until the top page shows the view, since a page renders some time after
        // navigation.
        until { top(a)?.view?.let { findText(it, text) } != null }
        findText(top(a)!!.view!!, text)!!.performClick()
    }

    /** Plays the user's browser in the login dialog: opens its page, then follows the redirect (with [code] in place of the given one). */
    private fun browse(a: BravoActivity, code: String? = null) {
        var web: WebView? = null
        // Waits for the dialog's web view and for the URL it was told to load.
        until { web = a.supportFragmentManager.findFragmentByTag(OAuthDialogFragment.TAG)?.view as WebView?; web?.let { shadowOf(it).lastLoadedUrl } != null }
        // Fetches that URL directly, as the shadow web view loads nothing over the network.
        val page = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header carrying the code can be read.
        page.instanceFollowRedirects = false
        // A given code replaces the code parameter up to the next &; for example, code=abc&state=s
        // becomes code=wrong&state=s.
        val location = page.getHeaderField("Location").let { if (code == null) it else it.replace(Regex("code=[^&]+"), "code=$code") }
        // Hands the redirect to the dialog's web view client as a real navigation would.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, location)
    }

    @Test
    fun logsInRefreshesAndLogsOut() {
        val app = launch("account")  // an app with an id of its own, not the demo session
        val a = app.get()
        until { top(a)?.page?.id == "login" }  // the start page needs the "member" role

        tap(a, "Sign in")
        browse(a)
        until { top(a)?.page?.id == "home" }
        assertEquals(listOf("member"), BravoApp.userScopes)
        assertEquals("u-1", pref("user_id"))
        // A JWT has three dot-separated parts: header, claims and signature.
        assertEquals(3, pref("bravo_id_token")!!.split(".").size)
        // the ID token passed the check against the backend's jwks.json; one whose claims were changed after signing is refused
        val parts = pref("bravo_id_token")!!.split(".")
        // Swaps the subject in the claims but keeps the old signature, which then no longer
        // matches.
        val claims = String(Base64.getUrlDecoder().decode(parts[1])).replace("\"u-1\"", "\"u-2\"")
        // Re-encodes without padding, the form that JWT parts use.
        val forged = parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + "." + parts[2]
        assertEquals("Invalid ID token signature.", runBlocking { AuthFlowManager.check(forged, null) })

        // the token expires: back on screen, the refresh token gets a new one
        val before = pref("app_oauth_token")
        // An expiry of 1 ms after the epoch is long past, so the next resume has to refresh.
        CommonUtils.saveScopedPreference("1", "customLoginExpireAt")
        // Brings the activity back on screen.
        app.pause().resume()
        until { pref("app_oauth_token") != before }
        assertTrue(pref("customLoginExpireAt")!!.toLong() > System.currentTimeMillis())

        tap(a, "Log out")
        until { top(a)?.page?.id == "login" }
        assertEquals(null, BravoApp.userScopes)
        // Logging out leaves an empty string, not a missing value.
        assertEquals("", pref("access_token"))

        // a code the login service never gave is refused, with its message
        tap(a, "Sign in")
        browse(a, "wrong")
        until { dialogText()?.contains("The code was refused") == true }
        // The refused code leaves the user on the login page.
        assertEquals("login", top(a)?.page?.id)
    }

    @Test
    fun theDemoSessionDeletesTheAccount() {
        // the demo session (app id YOUR_APP_ID) deletes the account through the backend: account.json served as it
        val demo = URL("http://localhost:${backend.address.port}/devices/apps/account-demo").openConnection() as HttpURLConnection
        demo.requestMethod = "PUT"
        demo.doOutput = true
        // Only the exact appId text, spacing included, is replaced, so the rest of account.json is
        // served unchanged.
        demo.outputStream.use { it.write(java.io.File("stubs/backend/apps/account.json").readText().replace("\"appId\": \"account\"", "\"appId\": \"YOUR_APP_ID\"").toByteArray()) }
        assertEquals(200, demo.responseCode)
        val a = launch("account-demo").get()
        tap(a, "Sign in")
        browse(a)
        until { top(a)?.page?.id == "home" }
        // Kept so the test can show below that this token stops working after deletion.
        val token = pref("access_token")
        tap(a, "Delete account")
        // Waits for both the success message and the return to the login page.
        until { dialogText() == a.getString(design.vitaminak.myfirst150wordslite.R.string.delete_user_success_message) && top(a)?.page?.id == "login" }
        // the deleted user's token no longer opens a session
        val exchange = URL("http://localhost:${backend.address.port}/devices/apps/account/idtoken").openConnection() as HttpURLConnection
        exchange.requestMethod = "POST"
        exchange.setRequestProperty("X-App-Authorization", token)
        // A 401 shows that the backend refuses the deleted user's token.
        assertEquals(401, exchange.responseCode)
    }

    @Test
    fun anImpersonationLoginSavesTheTenantsJweAndPostsItsAnswerToThePage() {
        val a = launch("account").get()
        // commit writes synchronously, so the tenant URL pattern is in place before the login
        // starts; %s is filled in to build the tenant's URL.
        AppPrefs.prefs.edit().putString("tenant_url", "http://localhost:${backend.address.port}/%s/").commit()
        val web = WebView(a)
        // Launched on Dispatchers.IO so the call does not block the main looper that until polls.
        a.lifecycleScope.launch(Dispatchers.IO) { app.deeplink.impersonationLogin("jwe-of-the-member", "club.spaces", web) }
        // The JavaScript evaluated into the web view marks the end of the flow.
        until { shadowOf(web).lastEvaluatedJavascript != null }
        val jwe = AppPrefs.getString("salto_jwe")!!
        assertTrue(jwe.startsWith("jwe-") && jwe != "jwe-of-the-member")  // a new one, issued by the tenant host
        // The page receives the saved jwe inside a JSON object.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("var jwe = {\"jwe\":\"$jwe\"};"))
    }

    @Test
    fun aLoginOpensTheLoginPagesPostLoginPage() {
        val a = launch("postlogin").get()
        until { top(a)?.page?.id == "login" }
        tap(a, "Sign in")
        browse(a)
        until { top(a)?.page?.id == "welcome" }  // served by the backend at the login page's remote URL
        assertEquals(listOf("member"), BravoApp.userScopes)
    }

    @Test
    fun anAppUrlAnsweringWithNoDefinitionLoadsNoneInsteadOfCrashing() {
        // Builds the answer by hand so that an HTML body comes back with status 200.
        val request = okhttp3.Request.Builder().url("http://localhost:${backend.address.port}/devices/apps/account").build()
        val answer = okhttp3.Response.Builder().request(request).protocol(okhttp3.Protocol.HTTP_1_1).code(200).message("OK")
            .body("<html>maintenance</html>".toResponseBody()).build()
        // Calls the handler directly, as if the request had been answered, with no network
        // involved.
        app.support.LoginResponseHandler("account", 1).onResponse(okhttp3.OkHttpClient().newCall(request), answer)
        // Nothing is loaded from the HTML, yet the app URL is still recorded.
        assertEquals(null, BravoApp.appConfig)
        assertEquals("account", BravoApp.loadedAppUrl)
    }

    @Test
    fun aMalformedPhoneNumberIsRefusedWithItsMessage() {
        val a = launch("account").get()
        until { top(a)?.page?.id == "login" }
        // A two-digit number is malformed, so verification fails.
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions("12", PhoneAuthCallback(1, a, null)))
        until { dialogText() == a.getString(design.vitaminak.myfirst150wordslite.R.string.firebase_invalid_request) }
    }

    @Test
    fun aCodeSentWithNoVerifyPhonePageShowsItsMessage() {
        val a = launch("account").get()
        until { top(a)?.page?.id == "login" }
        // Simulates a code arriving while the app has no page for entering it.
        PhoneAuthCallback(1, a, null).onCodeSent("v-1", PhoneAuthProvider.ForceResendingToken())
        until { dialogText() == a.getString(design.vitaminak.myfirst150wordslite.R.string.firebase_missing_verify_phone_page) }
        assertEquals("v-1", app.auth.FirebaseAuthHelper.pendingTag)  // kept even with no page to enter the code on
    }

    @Test
    fun aFailedGoogleSignInShowsItsMessage() {
        val a = launch("account").get()
        until { top(a)?.page?.id == "login" }
        // Signing in with an empty credential fails; the cast lets ActivityCallbacks listen on the
        // task.
        @Suppress("UNCHECKED_CAST")
        (FirebaseAuth.getInstance().signInWithCredential(AuthCredential()) as Task<Any?>).addOnCompleteListener(a, ActivityCallbacks(a))
        until { dialogText() == a.getString(design.vitaminak.myfirst150wordslite.R.string.firebase_google_login_error) }
        // The failed sign-in leaves the login page in place.
        assertEquals("login", top(a)?.page?.id)
    }
}
