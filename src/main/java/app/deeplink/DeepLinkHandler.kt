/*
 * Routes deep links, navigation events and app start-up to the page the user should see, and holds
 * the navigation flags and stack that this routing reads and writes. handleDeepLink checks the
 * link's app id against the demo and session state. openDeepLinkPage then either shows the login
 * page or turns the link into a NavigateAction for handleNavigationEvent. handleNavigationEvent
 * chooses between dismissing an overlay, opening the menu for the first page, or posting a delayed
 * DispatchTask. resolveStartPageFromIntent picks the launch page from a stored push payload, the
 * intro, login and post-login pages, and finally resolveStartPage, which applies the paywall and
 * role checks. Because all of this lives in a singleton object, every caller shares the same
 * flags.
 */
package app.deeplink

import app.action.NavigateAction
import app.events.LoadTabsEvent
import app.events.PushPayload
import app.page.Component
import app.page.Page
import app.util2.AppUtils
import app.map.util.MapSupport
import app.salto.SaltoHelpers
import app.preview.render.ComponentBinder
import app.preview.render.activateComponent
import app.preview.render.createTabBar
import app.fragments.BravoFragment
import app.fragments.MenuFragment
import app.fragments.DispatchTask
import app.chat.ChatSupport
import services.AppServices
import logging.Logger
import pagecache.ComponentValidator
import util.CommonUtils
import data.DataUtils
import app.preview.util.AppHelpers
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

object DeepLinkHandler {

    /**
     * Holds the modal menu sheet opened by handleNavigationEvent through a WeakReference, so this
     * object does not keep the fragment alive after it is gone.
     */
    var bottomSheetRef: WeakReference<BottomSheetFragment>? = null

    /**
     * Shows the no-access message and logs the id. The loading view is hidden only when AppHelpers
     * reports that there is no session id.
     */
    fun showNoAccessError(activity: BravoActivity, appId: String?) {
        app.preview.util.AppSupport.showMessage(activity, R.string.deeplink_no_access, null)
        Logger.tree.warn("No access to app with id: %s", appId)
        if (AppHelpers.hasNoSessionId()) {
            app.preview.util.AppSupport.hideLoading(activity, true)
        }
    }

    /**
     * Takes the first page flagged start that is not a login page and, on tablets, whose
     * targetDevice contains "tablet"; otherwise it takes MapSupport's current entry. On a phone,
     * isTablet false skips the device test, so the first start page wins.
     */
    fun resolveStartPage(isTablet: Boolean): Page? {
        var startPage: Page? = BravoApp.appConfig?.appData?.pageList?.pages?.firstOrNull {
            it.start == true && !AppHelpers.isLoginPage(it) && (!isTablet || it.targetDevice?.contains("tablet") == true)
        } ?: MapSupport.getCurrentEntry()

        // The paywall check returns early, so a locked page never reaches the role check below.
        // With no paywall entry, the user gets a toast and the login page.
        if (startPage != null && ComponentValidator.isLocked(startPage.requires)) {
            return MapSupport.findPaywallEntry() ?: run {
                AppServices.showToast(R.string.paywall_denied_access)
                AppUtils.findLoginPage()
            }
        }
        if (lacksRequiredScope(startPage)) {
            // Fallback order: the state set's error entry, then the "scopes-error" entry, then a
            // toast plus the login page.
            return MapSupport.findErrorEntry(startPage?.stateSetId) ?: MapSupport.findEntryByTag("scopes-error") ?: run {
                AppServices.showToast(R.string.role_denied_access)
                AppUtils.findLoginPage()
            }
        }
        return startPage
    }




    /**
     * Shared mutable state that lasts as long as the object. Within this object, eventCount,
     * eventsDisabled, suppressNavigation, navigationStack, modalMenuOpen, introShown,
     * postLoginShown and usingCachedPage are the only ones read or set.
     */
    var eventCount: Int = 0
    var eventsDisabled: Boolean = false
    /**
     * Page names compared by handleNavigationEvent using substring matching. It looks only at the
     * second-to-last entry, or at the only entry when the stack has one.
     */
    val navigationStack = ArrayList<String>()
    var suppressNavigation = false
    var pendingRedirect = false
    var introShown = false
    var postLoginShown = false
    var dialogDismissed = false
    var pendingLogin = false

    var modalMenuOpen = false

    var menuRefreshNeeded = false
    var pageLoadPending = false
    var deepLinkResolved = false
    var startupHandled = false
    var locationRequested = false

    var usingCachedPage = false
    var currentPageShown = false
    var isNavigationPaused = false

    // Reset navigation state
    fun reset() {
        // The counter, stack and collected form inputs are cleared; the other flags keep their values.
        eventCount = 0
        navigationStack.clear()
        FormInputs.itemsByKey.clear()
    }

    // Navigation event handler


    fun handleNavigationEvent(activity: BravoActivity, event: NavigateAction) {
        // Requests are handled in stages. The first stage checks whether the target is already on
        // screen and the event's close is false; if so, only the overlay is dismissed. Next come
        // the stack matches, then the first-page menu case, and finally a delayed DispatchTask.
        if (eventsDisabled) return
        val closeOnly = suppressNavigation
        val closeOverlay = event.close
        val pageId = event.pageId
        // When a bottom sheet is on top or suppressNavigation is set, the page being covered is
        // the fragment just below the top one. The lastIndex - 1 >= 0 test needs at least two
        // fragments.
        if (closeOnly || app.preview.util.AppSupport.topFragment(activity) is BottomSheetFragment) {
            val fragments = activity.supportFragmentManager.fragments
            if (fragments.lastIndex - 1 >= 0) {
                val currentFragment = fragments[fragments.lastIndex - 1]
                if (currentFragment is BravoFragment) {
                    val currentPage = currentFragment.page
                    var currentPageId: String? = null
                    if (currentPage != null) {
                        // Pages that need a loading state are compared by originalId. Here a null
                        // originalId yields null, while the branch below falls back to id.
                        currentPageId = if (AppHelpers.needsLoadingState(
                                currentPage
                            )
                        ) currentPage.originalId else currentPage.id
                    }
                    // Only an explicit false close stops here; any other close value carries on to
                    // the later stages.
                    if (currentPageId == pageId && closeOverlay == false) {
                        activity.dismissOverlay()
                        return
                    }
                }
            }
        } else {
            val currentFragment = app.preview.util.AppSupport.topFragment(activity)
            if (currentFragment is BravoFragment) {
                val currentPage = currentFragment.page
                var currentPageId: String? = null
                if (currentPage != null) {
                    currentPageId = if (AppHelpers.needsLoadingState(
                            currentPage
                        )
                    ) currentPage.originalId ?: currentPage.id else currentPage.id
                }
                if (currentPageId == pageId && closeOverlay == false) {
                        activity.dismissOverlay()
                        return
                }
            }
        }
        val pageName = event.name ?: pageId
        val stack = navigationStack
        var shouldDismissOverlay = false
        val size = stack.size
        // contains is a substring match, so the name "home" matches the entry "home-2". A null
        // name becomes "", which every entry contains.
        if (size >= 2 && stack[size - 2].contains(pageName ?: "", false)) {
            val bravoActivity = BravoApp.currentActivity?.get() as BravoActivity
            val hasMenuFragment = bravoActivity.supportFragmentManager.fragments.any { f ->
                if (f is MenuFragment) {
                    val id = f.page?.id
                    pageName != null && id != null && id.contains(pageName, false)
                } else false
            }
            if (hasMenuFragment) {
                shouldDismissOverlay = true
            }
        }
        // && binds tighter than ||, so this passes when the menu test above succeeded, or when the
        // stack has exactly one entry that matches the name.
        if (shouldDismissOverlay || stack.size == 1 && stack[0].contains(pageName ?: "", false)) {
            if (closeOverlay == false && event.closeOnly == false) {
                // For a modal dialog entry, the tagged dialog is dismissed and the start page
                // opens. Otherwise the overlay is closed and navigation is finished.
                val dialogEntry = MapSupport.findEntry(event.dialogTag)
                if (dialogEntry != null && AppHelpers.isModal(dialogEntry)) {
                    val dialogFragment = activity.supportFragmentManager.findFragmentByTag(event.dialogTag)
                    if (dialogFragment is AppCompatDialogFragment) {
                        dialogFragment.dismiss()
                    }
                    app.preview.util.AppSupport.openStartPage(activity)
                    return
                }
                activity.dismissOverlay()
                activity.finishNavigation()
                return
            }
        }
        // The first page in the configured list acts as the menu root. It opens the slide drawer,
        // looking the drawer up on first use, or, for the modal menu type, shows the first menu
        // item in a bottom sheet tagged with the page id. Other menu types do nothing and just
        // return.
        val homePageId = BravoApp.appConfig?.appData?.pageList?.pages?.firstOrNull()?.id
        if (homePageId == pageId) {
            if (SaltoHelpers.isSlideMenu()) {
                if (activity.drawer == null) {
                    activity.drawer = activity.findViewById(R.id.drawer_menu)
                }
                activity.drawer?.openDrawer(GravityCompat.START)
            } else if (SaltoHelpers.getMenuType() == "menu:modal" && pageId != null) {
                modalMenuOpen = true
                val menuItem = SaltoHelpers.getFirstMenuItem()
                if (menuItem != null) {
                    val sheetFragment = BottomSheetFragment()
                    MapSupport.findStyle(menuItem.styleId, false)
                    sheetFragment.menuPage = menuItem
                    bottomSheetRef = WeakReference(sheetFragment)
                    sheetFragment.show(activity.supportFragmentManager, pageId)
                }
            }
            return
        }
        activity.dismissOverlay()
        val dialogEntry = MapSupport.findEntry(event.dialogTag)
        if (dialogEntry != null && AppHelpers.isModal(dialogEntry)) {
            // Unlike the tag lookup above, this dismisses the last dialog fragment held by the
            // manager.
            val dialogFragment = activity.supportFragmentManager.fragments.findLast { it is AppCompatDialogFragment }
            if (dialogFragment is AppCompatDialogFragment) {
                dialogFragment.dismiss()
            }
        }
        // The actual navigation runs on the main looper 200 ms later, after the overlay and dialog
        // dismissals above have been issued.
        Handler(Looper.getMainLooper()).postDelayed(
            DispatchTask(9, event, activity), 200L
        )
    }

    /**
     * Builds a tab bar from the event's block and puts its fragment at the tab's view id inside
     * the dialog's child fragment manager. commit() applies the change asynchronously.
     */
    fun replaceFragment(dialogFragment: AppCompatDialogFragment, event: LoadTabsEvent) {
        val context = dialogFragment.requireContext()
        val tab = createTabBar(event.block, context, event.container)
        dialogFragment.childFragmentManager.beginTransaction()
            .replace(tab.viewId, tab.fragment)
            .commit()
    }



    /**
     * When chat is enabled, chat pages clear navigation and create the chat notification channel.
     * These are message pages carrying chatMessages or chatConversations params, and the
     * conversations page. Every other page, and all pages while chat is off, goes to showPage.
     */
    fun openPage(host: BravoActivity, pageToLoad: Page) {

        val isChatEnabled = ChatSupport.isChatEnabled()
        val params = pageToLoad.params
        val pageType = pageToLoad.type

        if (isChatEnabled && pageType == "page:chat:messages" && params?.chatMessages != null) {
            BravoActivity.clearNavigation(host)
            NotificationHelper.createChatNotificationChannel(host)
        } else if (ChatSupport.isChatEnabled() && pageType == "page:chat:conversations") {
            BravoActivity.clearNavigation(host)
            NotificationHelper.createChatNotificationChannel(host)
        } else if (ChatSupport.isChatEnabled() && pageType == "page:chat:messages" && params?.chatConversations != null) {
            BravoActivity.clearNavigation(host)
            NotificationHelper.createChatNotificationChannel(host)
        } else {
            app.preview.util.AppSupport.showPage(host, pageToLoad)
        }
    }


    /**
     * Returns true only when the page lists roles and none of BravoApp.userScopes is among them.
     * For example, roles [admin] with scopes [editor] gives true. If userScopes is null while
     * roles are set, the result is also true. A null page, or a page with no roles, gives false.
     */
    fun lacksRequiredScope(page: Page?): Boolean {
        val allowedScopes = page?.requires?.roles
        return if (allowedScopes != null) {
            val userScopes = BravoApp.userScopes
            val foundScope = userScopes?.firstOrNull { allowedScopes.contains(it) }
            foundScope == null
        } else {
            false
        }
    }

    /**
     * Marks the page as loading and sets the location state, then continues in
     * saveLocationContinuation on the activity's lifecycleScope. That coroutine is cancelled when
     * the activity is destroyed.
     */
    fun handleLocationPage(activity: BravoActivity, page: Page, location: Location?) {
        page.loadingPageShowing = true
        activity.setLocationState(AppHelpers.isSessionDemo(), true)
        val remote = page.remote
        activity.lifecycleScope.launch { saveLocationContinuation(activity, page, location, remote) }
    }

    fun selectMenuItem(activity: BravoActivity, page: Page?) {
        if (page == null) return
        if (AppIdentity.getAppId() == "YOUR_APP_ID_1") {
            page.inPreviewer = true
        }
        // The tab menu is hidden for pages that need a loading state and will reload:
        // always-refresh pages, pages without a header, or pages reached from a go-to response.
        // This happens only if a loading page exists.
        if (AppHelpers.needsLoadingState(page) && (AppHelpers.isAlwaysRefresh(
                page
            ) || page.header == null || page.fromGoToResponseAction)
        ) {
            val foundPage = AppHelpers.findLoadingPage(page)
            if (foundPage != null) {
                activity.setTabMenuVisible(false)
            }
        }
        openPage(activity, page)
        // page.id must be non-null at this point, or the !! throws after the page has already been
        // opened.
        var pageId = page.id!!
        // URL ids are reduced to a node id so they can be compared with component hrefs.
        if (pageId.startsWith("http", false)) {
            pageId = CommonUtils.nodeIdFromUrl(pageId)
        }
        var matchedComponent: Component? = null

        val primaryItem = MapSupport.getPrimaryItem()
        if (primaryItem != null) {
            // Matches a top-level component whose own href equals the id, or one whose direct
            // children include that href. Deeper nesting is not searched.
            val foundComp = primaryItem.components?.find {
                it.href == pageId ||
                        it.components?.any { child -> child.href == pageId } == true
            }
            if (foundComp != null) {
                matchedComponent = foundComp
            }
        }
        if (matchedComponent != null) {
            activateComponent(matchedComponent)
            // Uses an identity comparison, so only the matched component keeps its state while
            // every sibling has its animation reset.
            primaryItem?.components?.filter { it !== matchedComponent }?.forEach { ComponentBinder.resetAnimation(it) }
        }
    }



    fun handleDeepLink(host: BravoActivity, deepLink: String) {
        // An id segment taken from the link decides the path. Outside demo mode, the link opens
        // directly. An empty id is only logged as a share-email click.
        val potentialAppId = CommonUtils.nodeSegment(deepLink)
        if (CommonUtils.hasText(potentialAppId)) {
            if (AppHelpers.isDemoMode()) {
                // In demo mode, links shaped like the apps-service device-app URL (optionally the
                // -dev host, one id segment and an optional trailing slash) are checked with a
                // request in a session demo. Outside a session, such links are rejected with a
                // message.
                if (Pattern.compile("^https:\\/\\/apps-service(\\-dev)?\\.appbuilder\\.example\\/devices\\/apps\\/[^\\/]+\\/?\$").matcher(deepLink).find()) {
                    if (AppHelpers.isSessionDemo()) {
                        val client = AppServices.httpClient()
                        val requestBuilder = okhttp3.Request.Builder()
                        // Always asks the apps service of the base_url setting, whichever host the link used.
                        requestBuilder.url(app.preview.util.AppSupport.baseUrl() + "devices/apps/" + potentialAppId)
                        // HEAD fetches no body. The outcome is handled later by the DeepLinkCheck
                        // callback, not here.
                        requestBuilder.method("HEAD", null)
                        client.newCall(requestBuilder.build()).enqueue(DeepLinkCheck(host, potentialAppId, deepLink))
                    } else {
                        app.preview.util.AppSupport.showMessage(host, R.string.deeplink_another_app_already_loaded, null)
                        Logger.tree.warn("Deep link registered, but app was not loaded: %s", deepLink)
                    }
                } else {
                    // Other links in demo mode open only when the loaded app URL contains the
                    // link's id as a substring.
                    val loadedAppUrl = BravoApp.loadedAppUrl
                    val appIdMatches = loadedAppUrl != null && loadedAppUrl.contains(potentialAppId, false)
                    if (!appIdMatches) {
                        app.preview.util.AppSupport.showMessage(host, R.string.deeplink_app_needs_to_be_loaded, null)
                        Logger.tree.warn("Deep link registered, but app was not loaded: %s", deepLink)
                    } else {
                        openDeepLinkPage(host, deepLink, potentialAppId)
                    }
                }
            } else {
                openDeepLinkPage(host, deepLink, potentialAppId)
            }
        } else {
            Logger.tree.debug("Deeplink clicked from share email: %s", deepLink)
        }
    }
    fun openDeepLinkPage(host: BravoActivity, deepLink: String, deepLinkAppId: String) {
        val loginPage = AppUtils.findLoginPage()
        // A user who is logged out or holds an expired token gets the login page instead of the
        // linked page.
        if (loginPage != null && (!CommonUtils.isUserLoggedIn() || CommonUtils.isAccessTokenExpired())) {
            app.preview.util.AppSupport.showPage(host, loginPage)
            return
        }
        // The app id and the link go into a NavigateAction flagged as a deep link, which then
        // takes the normal navigation path.
        handleNavigationEvent(host, NavigateAction(deepLinkAppId, deepLink, isDeepLink = true))
    }

    /**
     * The order of checks is: a stored push start page first; then the intro; then the dev login
     * page for a demo session with no logged-in flag, or the login page for a logged-out user;
     * then a post-login page; and finally resolveStartPage(false).
     */
    fun resolveStartPageFromIntent(intent: Intent, skipPushStartPage: Boolean): Page? {
        var startPage = MapSupport.findIntroEntry()

        val isSession = AppHelpers.isSessionDemo()
        var loginPage: Page? = null
        // The login and post-login pages are looked up only outside a session demo; in a session
        // they stay null.
        if (!isSession) {
            loginPage = AppUtils.findLoginPage()
        }

        var postLoginPage: Page? = null
        if (!AppHelpers.isSessionDemo()) {
            postLoginPage = BravoApp.appConfig?.appData?.pageList?.pages?.find {
                // find returns the first page, in page-list order, that carries any of these tags,
                // not the first tag that matches.
                AppHelpers.hasTagIgnoreCase(it, "post-login:once") ||
                        AppHelpers.hasTagIgnoreCase(it, "post-login:always") ||
                        AppHelpers.hasTagIgnoreCase(it, "post-register") ||
                        AppHelpers.hasTagIgnoreCase(it, "post-login")
            }
        }

        // showIntro defaults to true when the intent has no extras or no such key.
        val showIntro = intent.extras?.getBoolean("showIntro", true) ?: true

        val pushStartPage = AppPrefs.getString("start_page_from_push_notification")

        val isRegisterIntent = intent.extras?.getBoolean("isRegister", false) == true

        // skipPushStartPage then skips the push start page entirely.
        if (pushStartPage != null && DataUtils.isValidString(pushStartPage) && !skipPushStartPage) {
            // The preference is removed before it is used, so a push start page is consumed once
            // whatever happens next.
            AppPrefs.remove("start_page_from_push_notification")
            // When the user is logged out or the token has expired and a login page exists, this
            // login page is what is returned at the end.
            startPage = AppUtils.findLoginPage()
            // The stored page is parsed only when there is no login page, or the user is logged
            // in with a valid token.
            if (startPage == null || CommonUtils.isUserLoggedIn() && !CommonUtils.isAccessTokenExpired()) {
                val payload = Gson().fromJson(pushStartPage, PushPayload::class.java)
                val pageId = payload?.details?.pageId
                startPage = MapSupport.findEntry(pageId)
                if (startPage == null) {
                    // Retries with skipPushStartPage true, which skips this branch, so recursion stops
                    // after one level.
                    return resolveStartPageFromIntent(intent, true)
                }
            }
        } else {
            // The intro flag is stored per app id.
            val flagKey = "intro_already_displayed_" + AppIdentity.getAppId()
            val alreadyDisplayed = AppPrefs.getBoolean(flagKey)

            if (BravoApp.introSuppressed == false && startPage != null && showIntro) {
                val introMode = startPage.intro
                // This reads as (intro == "always") || !alreadyDisplayed. The intro therefore
                // shows on the first launch whatever its mode, and on every launch when the mode
                // is "always".
                if (introMode != null && introMode == "always" || !alreadyDisplayed) {
                    introShown = true
                    AppPrefs.putTrue("intro_already_displayed_" + AppIdentity.getAppId())
                    return startPage
                }
            }

            // A demo session without the stored logged-in flag gets the page tagged dev:login, or
            // null if no page has that tag.
            if (AppHelpers.isDemoMode() && AppHelpers.isSessionDemo() && !AppPrefs.getBoolean(CommonUtils.getPackageKey("bravo_vision_user_logged_in"))) {
                startPage = BravoApp.appConfig?.appData?.pageList?.pages?.find {
                    AppHelpers.hasTagIgnoreCase(it, "dev:login")
                }
            } else if (loginPage != null && !CommonUtils.isUserLoggedIn()) {
                // usingCachedPage is set only on this path, where a logged-out user is sent to the
                // login page.
                usingCachedPage = true
                startPage = loginPage
            } else {
                val postLoginFlagKey = "post_login_already_displayed_" + AppIdentity.getAppId()
                val postLoginDisplayed = AppPrefs.getBoolean(postLoginFlagKey)
                var isPostLogin = false

                // Post-login handling runs only when the login page has no scan remote URL that
                // matches the web URL pattern.
                val scanUrl = loginPage?.remote?.scan?.details?.remoteUrl
                if (scanUrl == null || !Patterns.WEB_URL.matcher(scanUrl).matches()) {
                    if (CommonUtils.isUserLoggedIn()) {
                        val userFlags = BravoApp.appConfig?.appData?.userFlags
                        if (userFlags?.enabled == true || AppUtils.isAuthFeatureEnabled()) {
                            // For one specific app id, forceShow depends on whether the stored
                            // digital key is empty. For other apps it is true when postLogin is
                            // "always" or true.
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
                                    // "once" shows the page only when it has not been displayed
                                    // yet and the intent carries isRegister. For example, a first
                                    // registration shows it, while a later plain login does not.
                                    isOnce && !postLoginDisplayed && isRegisterIntent
                                }
                            }
                        }
                    }
                }
                // The displayed flag is saved before returning, so a later "once" check sees the
                // page as already shown.
                if (isPostLogin) {
                    postLoginShown = true
                    AppPrefs.putTrue("post_login_already_displayed_" + AppIdentity.getAppId())
                    return postLoginPage
                }

                // Falls back to the phone rules of resolveStartPage, which include the paywall and
                // role checks.
                return resolveStartPage(false)
            }
        }
        // Reaches here with the push page or login page, the dev login page, the login page, or
        // the intro entry when the intro was not shown.
        return startPage
    }
}
