package app.deeplink

import app.events.ExternalLinkAction
import app.events.FragmentEvent
import app.events.PushPayload
import app.page.Component
import app.page.Page
import app.util2.AppUtils
import app.map.util.PageEntries as MapSupport
import app.preview.render.ComponentBinder
import app.preview.render.activateComponent
import app.preview.render.createTabBar
import app.fragments.BravoFragment
import app.fragments.MenuFragment
import app.fragments.DispatchTask
import services.AppServices
import logging.Logger3 as Logger
import pagecache.ComponentValidator
import util.CommonUtils as BravoUtils
import data.DataUtils
import com.bumptech.glide.d_2
import com.google.gson.Gson
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.fragments.BottomSheetFragment
import identity.AppIdentity
import design.vitaminak.myfirst150wordslite.R
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.regex.Pattern

    fun resolveStartPageFromIntent(intent: Intent, isFlutterMode: Boolean): Page? {
        var startPage = MapSupport.findEntryWithPayload()

        val isSession = d_2.isSessionDemo()
        var tabletFallbackPage: Page? = null
        if (!isSession) {
            tabletFallbackPage = AppUtils.findTabletPage()
        }

        var postLoginPage: Page? = null
        if (!d_2.isSessionDemo()) {
            postLoginPage = BravoApp.appConfig?.appData?.pageList?.pages?.find {
                d_2.hasTagIgnoreCase(it, "post-login:once") ||
                        d_2.hasTagIgnoreCase(it, "post-login:always") ||
                        d_2.hasTagIgnoreCase(it, "post-register") ||
                        d_2.hasTagIgnoreCase(it, "post-login")
            }
        }

        // Missing extras count as true, so the intro may show.
        val showIntro = intent.extras?.getBoolean("showIntro", true) ?: true

        val pushStartPage = AppPrefs.getString("start_page_from_push_notification")

        val isRegisterIntent = intent.extras?.getBoolean("isRegister", false) == true

        // Flutter mode skips the push start page entirely.
        if (pushStartPage != null && DataUtils.isValidString(pushStartPage) && !isFlutterMode) {
            // Removed before use, so a push start page is consumed once even if lookup fails.
            AppPrefs.remove("start_page_from_push_notification")
            startPage = AppUtils.findTabletPage()
            // The stored page is parsed only when there is no tablet page, or the user is logged
            // in with a valid token.
            if (startPage == null || BravoUtils.isUserLoggedIn() && !BravoUtils.isAccessTokenExpired()) {
                val callback = Gson().fromJson(pushStartPage, PushPayload::class.java)
                val pageId = callback?.details?.pageId
                startPage = MapSupport.findEntry(pageId)
                if (startPage == null) {
                    // Retries with isFlutterMode true, which skips this branch, so recursion stops
                    // after one level.
                    return resolveStartPageFromIntent(intent, true)
                }
            }
        } else {
            val flagKey = "intro_already_displayed_" + AppIdentity.getAppId()
            val alreadyDisplayed = AppPrefs.getBoolean(flagKey)

            if (BravoApp.introSuppressed == false && startPage != null && showIntro) {
                val introMode = startPage.intro
                // Parsed as (mode == "always") || !alreadyDisplayed, so the first launch shows the
                // intro whatever the mode.
                if (introMode != null && introMode == "always" || !alreadyDisplayed) {
                    introShown = true
                    AppPrefs.putTrue("intro_already_displayed_" + AppIdentity.getAppId())
                    return startPage
                }
            }

            // In this mode, a session without the stored logged-in flag starts on the "dev:login"
            // page, which may be null.
            if (d_2.isDemoMode() && d_2.isSessionDemo() && !AppPrefs.getBoolean(BravoUtils.getPackageKey("bravo_vision_user_logged_in"))) {
                startPage = BravoApp.appConfig?.appData?.pageList?.pages?.find {
                    d_2.hasTagIgnoreCase(it, "dev:login")
                }
            } else if (tabletFallbackPage != null && !BravoUtils.isUserLoggedIn()) {
                usingCachedPage = true
                startPage = tabletFallbackPage
            } else {
                val postLoginFlagKey = "post_login_already_displayed_" + AppIdentity.getAppId()
                val postLoginDisplayed = AppPrefs.getBoolean(postLoginFlagKey)
                var isPostLogin = false

                val scanUrl = tabletFallbackPage?.remote?.scan?.details?.remoteUrl
                // The post-login page is considered only when the fallback has no valid web scan
                // URL.
                if (scanUrl == null || !Patterns.WEB_URL.matcher(scanUrl).matches()) {
                    if (BravoUtils.isUserLoggedIn()) {
                        val userFlags = BravoApp.appConfig?.appData?.userFlags
                        if (userFlags?.enabled == true || AppUtils.isAuthFeatureEnabled()) {
                            // For this session id, post-login is forced until a digital key is
                            // stored.
                            val forceShow = if (AppIdentity.getAppId() == "YOUR_APP_ID_2") {
                                AppPrefs.getString("salto_digital_key").isNullOrEmpty()
                            } else if (postLoginPage == null) {
                                false
                            } else {
                                val loginMode = postLoginPage.postLogin
                                "always" == loginMode || loginMode == true
                            }

                            isPostLogin = if (forceShow) {
                                true
                            } else {
                                if (postLoginPage == null) {
                                    false
                                } else {
                                    val isOnce = "once" == postLoginPage.postLogin
                                    // "once" mode shows only on a register intent and only if not
                                    // displayed before for this app.
                                    isOnce && !postLoginDisplayed && isRegisterIntent
                                }
                            }
                        }
                    }
                }
                if (isPostLogin) {
                    postLoginShown = true
                    AppPrefs.putTrue("post_login_already_displayed_" + AppIdentity.getAppId())
                    return postLoginPage
                }

                // Without intro or post-login, this falls through to the phone start page after
                // paywall and scope checks.
                return resolveStartPage(false)
            }
        }
        return startPage
    }
