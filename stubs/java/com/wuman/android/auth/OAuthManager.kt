// Stand-in for the wuman android-oauth-client (not served): the authorisation-code login in a WebView
// dialog, with the code exchanged for a token by google-oauth-client. Only the members the app calls.
package com.wuman.android.auth

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.api.client.auth.oauth2.AuthorizationCodeFlow
import com.google.api.client.auth.oauth2.Credential
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException

/** A blocking answer: [getResult] waits for it and throws what failed. */
class OAuthFuture<T>(private val future: CompletableFuture<T>) {
    val result: T
        get() = try { future.get() } catch (e: ExecutionException) { throw e.cause ?: e }
}

/** Runs [flow]'s authorisation-code login through [controller]; credentials are stored per user id. */
class OAuthManager(private val flow: AuthorizationCodeFlow, private val controller: DialogFragmentController) {

    /** The user's stored credential, else a new one from the login shown by the controller. */
    fun authorizeExplicitly(userId: String?, callback: Any?, handler: Handler?): OAuthFuture<Credential> =
        OAuthFuture(CompletableFuture.supplyAsync {
            // callback and handler go unused, so the result comes only through the returned
            // future; the wuman library would also pass it to the callback on the handler.
            flow.loadCredential(userId)?.takeIf { it.accessToken != null } ?: run {
                val url = flow.newAuthorizationUrl().setRedirectUri(controller.getRedirectUri()).setState(userId).build()
                val code = controller.requestCode(url)
                val token = flow.newTokenRequest(code).setRedirectUri(controller.getRedirectUri()).execute()
                flow.createAndStoreCredential(token, userId)
            }
        })

    fun deleteCredential(userId: String?, callback: Any?, handler: Handler?): OAuthFuture<Boolean> =
        OAuthFuture(CompletableFuture.supplyAsync {
            flow.credentialDataStore?.let { store -> store.containsKey(userId).also { if (it) store.delete(userId) } } ?: false
        })
}

/** Shows the login page in a WebView dialog and catches the redirect to [getRedirectUri] with its code. */
abstract class DialogFragmentController(private val fragmentManager: FragmentManager?) {
    abstract fun getRedirectUri(): String
    abstract fun isJavascriptEnabledForWebView(): Boolean
    abstract fun disableWebViewCache(): Boolean
    abstract fun removePreviousCookie(): Boolean
    open fun isFacebookLogin(): Boolean = false
    open fun isDomStorageEnabledForWebView(): Boolean = false

    /** Opens [url] in the dialog and waits for the code the redirect carries. */
    fun requestCode(url: String): String {
        val code = CompletableFuture<String>()
        Handler(Looper.getMainLooper()).post {
            val dialog = OAuthDialogFragment()
            dialog.setup = { view -> configure(view, url, code, dialog) }
            fragmentManager?.let { dialog.show(it, OAuthDialogFragment.TAG) } ?: code.completeExceptionally(IOException("No screen to log in on"))
        }
        return try { code.get() } catch (e: ExecutionException) { throw e.cause ?: e }
    }

    private fun configure(view: WebView, url: String, code: CompletableFuture<String>, dialog: DialogFragment) {
        view.settings.javaScriptEnabled = isJavascriptEnabledForWebView()
        view.settings.domStorageEnabled = isDomStorageEnabledForWebView()
        if (disableWebViewCache()) view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        if (removePreviousCookie()) CookieManager.getInstance().removeAllCookies(null)
        view.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith(getRedirectUri())) return false
                val uri = android.net.Uri.parse(url)
                val value = uri.getQueryParameter("code")
                if (value != null) code.complete(value)
                else code.completeExceptionally(IOException(uri.getQueryParameter("error") ?: "Login cancelled"))
                dialog.dismissAllowingStateLoss()
                return true
            }
        }
        view.loadUrl(url)
    }
}

/** The dialog holding the login WebView. */
class OAuthDialogFragment : DialogFragment() {
    var setup: ((WebView) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).also { setup?.invoke(it) }

    companion object {
        const val TAG = "oauth_dialog"
    }
}
