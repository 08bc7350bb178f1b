/*
 * Single host activity that renders a loaded app definition as stacked fragments. onCreate shows
 * the loading overlay, then opens the app in a coroutine and afterwards forwards any launch link.
 * Each page is added over containerLayout with its own back-stack entry, and the first page shown
 * also binds the menu. The action, payment and login handlers listen on EventBus only between
 * onStart and onStop, so events posted while the screen is stopped reach none of them. Forms,
 * logins and remote actions all report progress through the one overlay.
 */
package com.tormenix.previewer.activities

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import account.openAppCoroutine
import app.actions.ActionRunner
import app.deeplink.AppPrefs
import app.deeplink.DeepLinkHandler
import androidx.drawerlayout.widget.DrawerLayout
import org.greenrobot.eventbus.EventBus
import app.events.LoadTabsEvent
import app.fragments.BravoFragment
import app.preview.render.createTabBar
import app.page.Page
import com.tormenix.previewer.BravoApp
import design.vitaminak.myfirst150wordslite.R
import identity.AppIdentity
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/** The previewer's screen: loads the app definition and shows its pages. */
class BravoActivity : AppCompatActivity(), app.grant.PermissionResultListener {
    lateinit var containerLayout: RelativeLayout
    lateinit var loadingOverlay: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bravo)
        // The !! makes a layout without these ids fail here at start-up instead of on first use.
        containerLayout = findViewById<RelativeLayout>(R.id.container_layout)!!
        loadingOverlay = findViewById<View>(R.id.loading_overlay)!!
        // Published weakly, so BravoApp.isFullscreen and other global readers can see this screen
        // without keeping it alive.
        BravoApp.currentActivity = WeakReference(this)
        // Pushed chat messages post on this channel (MyFirebaseMessagingService.showNotification).
        app.deeplink.NotificationHelper.createChatNotificationChannel(this)
        // The overlay stays up until one of the callbacks below passes false, such as finishLogin,
        // navigateTo or showActionError.
        showLoading(true)
        // Launched in lifecycleScope, so the load is cancelled if the activity is destroyed before
        // it finishes.
        lifecycleScope.launch {
            // Suspends until the app is opened, and only then does the link step run. With no
            // intent data, null is passed to the handler.
            openAppCoroutine(this@BravoActivity, AppIdentity.getAppId())
            // The link the app was opened with, if any, is handed on once the app is shown.
            account.LinkHandler(this@BravoActivity, 0).invoke(intent?.data?.let { links.LinkResult(links.LinkResult.LinkData(it.toString(), intent.extras)) })
        }
    }

    fun showLoading(show: Boolean) {
        loadingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Shows [page] in its own fragment, on top of the pages already open. */
    fun showPage(page: Page) {
        // The menu is bound on the first page shown. menuBound stops a second binding until
        // openApp resets it.
        if (!menuBound) bindMenu()
        // Each page gets a new fragment and back-stack entry, so Back removes the newest page.
        attachFragment(app.preview.util.AppHelpers.createFragmentFor(page), containerLayout)
    }

    /**
     * Reset to false by openApp, so a newly loaded definition gets its own menu bound.
     */
    var menuBound = false
    /** Shows the definition's menu page (its first page, when that is a menu) as its type says: side drawer or tab bar. */
    fun bindMenu() {
        // Set before the lookup, so a definition with no menu page is not searched again on every
        // showPage.
        menuBound = true
        // Only a first item that isMenuPage reports as exactly true is bound; false or null means
        // no menu.
        val menu = app.salto.SaltoHelpers.getFirstMenuItem()?.takeIf { app.preview.util.AppHelpers.isMenuPage(it) == true } ?: return
        // bindMenuPage takes the page wrapped in a Ref.ObjectRef. menu.type!! throws if the menu
        // page has no type.
        lifecycleScope.launch { account.bindMenuPage(kotlin.jvm.internal.Ref.ObjectRef<Page>().apply { element = menu }, null, menu.type!!, this@BravoActivity, false) }
    }

    var drawer: DrawerLayout? = null
    var tabMenuShown = true
    /**
     * These handlers exist for the activity's whole life but listen only while it is started.
     */
    private val actionRunner = ActionRunner(this)
    private val paymentAccessRunner = app.purchases.PaymentAccessRunner(this)
    /** Stripe's payment sheet, and the result it last gave. */
    var paymentResult: com.stripe.android.paymentsheet.PaymentSheetResult? = null
    /**
     * Created on first access. Its result callback stores each outcome in paymentResult for later
     * reading.
     */
    val paymentSheet by lazy { com.stripe.android.paymentsheet.PaymentSheet(this) { paymentResult = it } }
    private val loginActions = account.LoginActions(this)

    override fun onStart() {
        super.onStart()
        // Paired with the unregister calls in onStop, so each handler is registered at most once
        // at any time.
        EventBus.getDefault().register(actionRunner)
        EventBus.getDefault().register(paymentAccessRunner)
        EventBus.getDefault().register(loginActions)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens and from the background.
        loginActions.refreshIfExpired()
    }

    override fun onStop() {
        // Unregistered before super.onStop, matching the registrations in onStart.
        EventBus.getDefault().unregister(actionRunner)
        EventBus.getDefault().unregister(paymentAccessRunner)
        EventBus.getDefault().unregister(loginActions)
        super.onStop()
    }

    /** Closes the modal menu sheet lying over the pages. */
    fun dismissOverlay() {
        // Does nothing if no sheet is open or the reference is already cleared. Allowing state
        // loss lets the dismiss run even after state is saved.
        DeepLinkHandler.bottomSheetRef?.get()?.dismissAllowingStateLoss()
        // Both fields are reset even when no sheet was found, so the next menu open starts from
        // the closed state.
        DeepLinkHandler.bottomSheetRef = null
        DeepLinkHandler.modalMenuOpen = false
    }

    /** Steps back to the page under the one on top. */
    fun finishNavigation() {
        // popBackStack is queued to run later, while the navigation stack shrinks at once.
        // removeLastOrNull does nothing when that stack is empty.
        supportFragmentManager.popBackStack()
        DeepLinkHandler.navigationStack.removeLastOrNull()
    }

    /**
     * Location loading reuses the shared overlay.
     */
    fun setLocationState(previewer: Boolean, loading: Boolean) = showLoading(loading)

    /** The image picker's answer: its file is for the image input that opened it (ActivityCallbacks). */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the image picker's request code is handled. A cancelled or failed pick passes null
        // instead of a Uri.
        if (requestCode == com.github.dhaval2404.imagepicker.ImagePicker.REQUEST_CODE) account.ActivityCallbacks(this).onActivityResult(data?.data.takeIf { resultCode == RESULT_OK })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A permission with no matching result, for example when grantResults is shorter, counts
        // as denied.
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != android.content.pm.PackageManager.PERMISSION_GRANTED }
        // The two checks are independent. With 2 permissions requested and 1 denied, both the
        // granted and the denied handling run.
        if (denied.size < permissions.size) handlePermissionsGranted()
        if (denied.isNotEmpty()) handlePermissionsDenied(denied)
        // The notifications flag changes only when this request included that permission, so other
        // requests leave it as it was.
        if (android.Manifest.permission.POST_NOTIFICATIONS in permissions) BravoApp.notificationsEnabled = android.Manifest.permission.POST_NOTIFICATIONS !in denied
    }

    /** Location was allowed (enable-location): the location page on top loads again, for the device's location. */
    override fun handlePermissionsGranted() {
        // Only a MenuFragment on top counts; any other fragment on top, or none, ends here.
        val page = (supportFragmentManager.fragments.lastOrNull() as? app.fragments.MenuFragment)?.page ?: return
        // Both the page's location flag and the device's location setting must be on.
        if (page.location != true || !app.location.LocationUtils.isLocationEnabled(this)) return
        // Uses the last known fix, not a fresh one. It can be null when the device has none
        // cached, and it is then stored and passed on as null.
        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this).lastLocation.addOnSuccessListener { location ->
            BravoApp.lastLocation = location
            DeepLinkHandler.handleLocationPage(this, page, location)
        }
    }

    /** The user refused [denied]: nothing is loaded for them. */
    override fun handlePermissionsDenied(denied: List<String>) = logging.Logger3.info("Permissions refused: %s", denied)

    /**
     * hide is inverted: true hides the overlay.
     */
    fun hideLoading(form: Any?, hide: Boolean) = showLoading(!hide)

    /** A form is usable again ([enabled]) once its step ends, or not while it runs. */
    fun setFormEnabled(form: Any?, enabled: Boolean) = showLoading(!enabled)

    /** Ends a login attempt: on [retry] (it failed) the login page stays; else [callback] runs, or the login finishes. */
    fun finishLogin(callback: app.auth.AuthSuccessCallback?, retry: Boolean) {
        // On retry the overlay is just hidden and the login page stays. Otherwise, a null callback
        // falls through the elvis operator to finishLogin(false).
        if (retry) showLoading(false) else callback?.onSuccess() ?: finishLogin(false)
    }

    /** Sends the form [form] (a FormConfig, or the key its inputs are kept under: the page id) with the device's location if its page asks. */
    fun submitForm(form: Any?, withLocation: Boolean) {
        // The overlay goes up before the upload starts. handleResponse and showActionError are the
        // callbacks that hide it.
        setFormLoading(form, true)
        // The key is the FormConfig's name when form is one, else form itself when it is a String,
        // else null.
        app.deeplink.FormUploader.submitForm(this, (form as? app.form.FormConfig)?.name ?: form as? String, withLocation, null, false)
    }

    fun setFormLoading(form: Any?, loading: Boolean) = showLoading(loading)

    /** A form's answer: "set-access-token" keeps the user's token (params.value); the form is then reported sent. */
    fun handleResponse(response: app.page.ResponseAction, formKey: String?, title: String?, elements: List<Any>?, forceRequest: Boolean) = runOnUiThread {
        // Only set-access-token has an effect beyond the notice. Its value is turned into text by
        // toDisplayString and stored under a scoped key.
        if (response.action == "set-access-token") AppPrefs.putString(util.CommonUtils.getScopedKey("access_token"), app.preview.util.AppHelpers.toDisplayString(response.params?.value))
        // The overlay is shared, so this hides it no matter what formKey names.
        setFormLoading(formKey, false)
        // The sent notice shows for every response, set-access-token included.
        app.preview.util.AppSupport.showNotice(this, R.string.form_sent)
    }

    companion object {
        /** Read by the media listeners as they run (a decompiled class access); holds nothing. */
        const val STATE = 0

        /** Where form messages show when the submit gave no view: the page container. */
        @JvmStatic fun defaultMessageTarget(activity: BravoActivity): View = activity.containerLayout

        /** The form of the page on top: its inputs are kept under the page's id. */
        @JvmStatic fun getFormConfig(activity: BravoActivity): app.form.FormConfig? =
            (activity.supportFragmentManager.fragments.lastOrNull { it is app.fragments.MenuFragment } as app.fragments.MenuFragment?)?.page?.let { page -> page.id?.let { app.form.FormConfig(it, page.name) } }

        /** A chat page opens in the chat service's own screen: the pages navigated so far are forgotten. */
        @JvmStatic fun clearNavigation(activity: BravoActivity) = DeepLinkHandler.navigationStack.clear()

        /** A remote action failed: its form (if any) is usable again, and [message] shows. */
        @JvmStatic fun showActionError(activity: BravoActivity, form: app.form.FormConfig?, action: app.action.RemoteAction, view: View?, message: String?) {
            // The overlay comes down before the alert, so the form can be used again while the
            // message shows.
            activity.setFormLoading(form, false)
            app.preview.util.AppSupport.showMessage(activity, R.string.alert_generic_error, message)
        }

        /** The backend's answer to a remote action, taken in like a form's answer. */
        @JvmStatic fun handleResponseAction(activity: BravoActivity, response: app.page.ResponseAction, formKey: String?, title: String?,
            elements: List<Any>?, animate: Boolean, form: app.form.FormConfig?, view: View?, forceRequest: Boolean, source: app.page.Component?) =
            activity.handleResponse(response, form?.name ?: formKey, form?.title ?: title, elements, forceRequest)
    }

    /** Ends a login: the pages close and the start page, which the user's roles may now open, shows. */
    fun finishLogin(retry: Boolean) {
        showLoading(false)
        // Popping to null with POP_BACK_STACK_INCLUSIVE removes every back-stack entry, so no
        // earlier page remains under the start page.
        supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        app.preview.util.AppSupport.openStartPage(this)
    }

    /** After a login: opens the page the backend serves for [action]'s page, else ends the login. */
    fun navigateTo(action: app.action.RemoteAction, animate: Boolean, form: Any?) {
        // The fetch runs on Dispatchers.IO, and its result is handled back on lifecycleScope's
        // main dispatcher.
        lifecycleScope.launch {
            val page = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                // findEntry maps the action's id to the page entry to fetch. A null page sends the
                // flow to finishLogin(false) instead.
                app.remote.RemotePages.getRemoteJson(app.bravo.util.BravoUtils.findEntry(action.id))
            }
            // With a page, the overlay hides and the page is shown on top, which also binds the
            // menu if that has not happened yet.
            if (page == null) finishLogin(false) else { showLoading(false); showPage(page) }
        }
    }

    /** The account is gone: the session ends. */
    fun onUserDeleted() = loginActions.logout()

    /** Starts the prepared audio of [action] (BravoApp.audioPlayback); a background track loops. */
    fun playAudio(action: app.action.PlayAudioAction) {
        // Plays only when the prepared audio belongs to this action's container. Other or missing
        // audio does nothing.
        val playback = BravoApp.audioPlayback?.takeIf { it.key == action.containerId } ?: return
        // Looping is set just before start, so each play uses the playback's current looping flag.
        playback.player.isLooping = playback.looping
        playback.player.start()
    }

    fun setTabMenuVisible(visible: Boolean) {
        tabMenuShown = visible
    }

    /** Loads app [appId] in place of the one shown, then runs [then]. */
    fun openApp(appId: String, then: () -> Unit) {
        // another app's definition is fetched, not the one held for the app shown
        if (appId != AppIdentity.getAppId()) { BravoApp.appConfig = null; AppPrefs.remove("current_json") }
        // The new id is saved under app_id before the load starts.
        AppPrefs.putString("app_id", appId)
        showLoading(true)
        // Cleared so the new definition's first page binds its own menu.
        menuBound = false
        // then runs only after openAppCoroutine returns, and not at all if the scope is cancelled
        // first.
        lifecycleScope.launch { openAppCoroutine(this@BravoActivity, appId); then() }
    }

    /** Opens the app and page a deep link ([link]) names. */
    /** A show-emulator-appList link opens the debug list of apps; any other goes to DeepLinkHandler. */
    fun handleDeepLink(link: String) = if (util.CommonUtils.shouldShowEmulatorAppList(link)) startActivity(android.content.Intent(this, DebugAppsActivity::class.java))
        else DeepLinkHandler.handleDeepLink(this, link)


    /** Shows a tab container's tabs in the view createTabBar sets aside for them. */
    fun onLoadTabsEvent(event: LoadTabsEvent) {
        // createTabBar builds the tab bar and returns a host with the view id and the fragment for
        // the tabs' content.
        val host = createTabBar(event.block, this, event.container)
        // The tabs belong to the page they are drawn on: once drawn, that page's fragment holds them
        event.container.post {
            // findFragment throws when the container is not inside a fragment. runCatching then
            // falls back to the activity's own manager.
            val manager = runCatching { androidx.fragment.app.FragmentManager.findFragment<Fragment>(event.container).childFragmentManager }.getOrDefault(supportFragmentManager)
            // Allowing state loss lets the replace go through even if the posted block runs after
            // state was saved.
            manager.beginTransaction().replace(host.viewId, host.fragment).commitAllowingStateLoss()
        }
    }

    fun attachFragment(fragment: Fragment, container: RelativeLayout) {
        // The page id becomes the fragment tag. Fragments that are not BravoFragment get a null
        // tag.
        supportFragmentManager.beginTransaction().add(container.id, fragment, (fragment as? BravoFragment)?.page?.id)
            .addToBackStack(null).commit()
    }
}
