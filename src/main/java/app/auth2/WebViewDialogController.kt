/*
 * Gives the dialog controller its login web view settings: the redirect URI from the config, a
 * Facebook flag, JavaScript and DOM storage on, and neither cookie removal nor cache disabling.
 */
package app.auth2

import androidx.fragment.app.FragmentManager

import com.wuman.android.auth.DialogFragmentController

class WebViewDialogController(
        private val config: AuthConfig,
        fragmentManager: FragmentManager?
): DialogFragmentController(fragmentManager) {

    override fun getRedirectUri(): String {
        return config.redirectUri
    }

    override fun isFacebookLogin(): Boolean {
        // The comparison is case-sensitive, so "Facebook" does not match.
        return config.provider == "facebook"
    }

    override fun removePreviousCookie(): Boolean {
        return false
    }

    override fun isDomStorageEnabledForWebView(): Boolean {
        return true

    }

    override fun disableWebViewCache(): Boolean {
        return false
    }

    override fun isJavascriptEnabledForWebView(): Boolean {
        return true
    }
}
