/*
 * Drives the app's action handling under Robolectric against a local HTTP backend that PreviewHost
 * starts before each test and stops after it. Most tests launch the "actions" app and wait until
 * its topmost MenuFragment shows a label. They then tap views found by their text and poll with
 * idleUntil, which fails the test if its condition is not met within ten seconds. Remote actions
 * are fired by posting RemoteAction events on the default EventBus. Outcomes are read from the
 * fragment stack, toasts, alert dialogs, started intents and shared preferences. The later tests
 * run the "screens" app through screens(), which stops that activity when the test body returns.
 */
package app.action

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.deeplink.AppPrefs
import app.page.AppConfig
import app.fragments.MenuFragment
import app.fragments.PopupDialogFragment
import app.fragments.TabsFragment
import app.page.Action
import app.page.ActionData
import app.page.ActionDetails
import app.util.createAction
import com.sun.net.httpserver.HttpServer
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.activities.SecureWebViewActivity
import com.tormenix.previewer.fragments.BottomSheetFragment
import design.vitaminak.myfirst150wordslite.R
import host.PreviewHost
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import util.CommonUtils
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Taps on the stand-in definition stubs/backend/apps/actions.json run their actions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class ActionsTest {
    /**
     * Started before and stopped after every test, so each test gets its own server and port.
     */
    private lateinit var backend: HttpServer

    @Before fun startBackend() { backend = PreviewHost.startBackend() }

    @After fun stopBackend() = backend.stop(0)

    /**
     * Builds an action with no page, view or parent, so createAction's choice of class can be
     * checked on its own; every built action carries the same phone detail, and only the type,
     * tags and href vary between calls.
     */
    private fun act(type: String, tags: List<String>? = null, href: String? = null) =
        createAction(Action(ActionData(type, ActionDetails(phone = "+1"))), null, null, null, href, tags = tags, parentId = null, extraDetails = null)

    /**
     * The last fragment in the activity's manager is taken as the current page; the as? cast
     * yields null while nothing is loaded or when the last fragment is a sheet or dialog.
     */
    private fun top(activity: BravoActivity) = activity.supportFragmentManager.fragments.lastOrNull() as? MenuFragment

    /**
     * Depth-first, pre-order search: the first TextView whose text equals text exactly wins, and
     * leaves that are not TextViews, like a null view, yield null.
     */
    private fun find(view: View?, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Turns a timeout into a test failure instead of a false result.
     */
    private fun idleUntil(done: () -> Boolean) = assertTrue(PreviewHost.idleUntil(done, 10_000))

    /**
     * Returns only once the first page's "Next" label is in the view tree, so every test starts
     * from a rendered first page.
     */
    private fun start(): BravoActivity = PreviewHost.launch(backend, "actions").get().also { a -> idleUntil { find(top(a)?.view, "Next") != null } }

    /**
     * The !! makes a missing label fail the test with a NullPointerException instead of doing
     * nothing.
     */
    private fun tap(activity: BravoActivity, text: String) = find(top(activity)?.view, text)!!.performClick()

    @Test
    fun typesMatchIgnoringCaseThenTagTextElseTheTapNavigates() {
        // Type matching ignores case, so "PhOnE" still builds a PhoneAction.
        assertTrue(act("PhOnE") is PhoneAction)
        // An unknown type falls back to the tags, and the "close" tag gives a CloseAction.
        assertTrue(act("no-such-type", tags = listOf("close")) is CloseAction)
        // With neither a known type nor a matching tag, the href turns the action into navigation
        // to that page id.
        assertEquals("page-2", (act("no-such-type", href = "page-2") as NavigateAction).pageId)
    }

    @Test
    fun closeReturnsToThePageUnderneath() {
        val activity = start()
        tap(activity, "Next")
        // Waiting for the Close label as well as the page id makes sure the button exists before
        // tap, whose !! would otherwise fail.
        idleUntil { top(activity)?.page?.id == "page-2" && find(top(activity)?.view, "Close") != null }
        tap(activity, "Close")
        idleUntil { top(activity)?.page?.id == "page-1" }
    }

    @Test
    fun aModalPageOpensInASheetThatItsCloseActionDismisses() {
        val activity = start()
        tap(activity, "Sheet")
        // The modal page is held by a BottomSheetFragment, which top does not return, so the
        // sheet's own view is searched.
        idleUntil { sheet(activity)?.page?.id == "page-4" && find(sheet(activity)?.view, "Done") != null }
        find(sheet(activity)?.view, "Done")!!.performClick()
        // Dismissal is checked by the sheet leaving the fragment manager, not just by it being
        // hidden.
        idleUntil { sheet(activity) == null }
    }

    private fun sheet(activity: BravoActivity) = activity.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().firstOrNull()

    @Test
    fun aPopupPageOpensInItsDialogThatItsCloseActionDismisses() {
        val activity = start()
        tap(activity, "Popup")
        // A popup is identified by its config id rather than by a page id.
        idleUntil { popup(activity)?.config?.id == "page-5" && find(popup(activity)?.view, "Shut") != null }
        find(popup(activity)?.view, "Shut")!!.performClick()
        idleUntil { popup(activity) == null }
    }

    @Test
    fun aSetVariableTapSetsItsVariable() {
        val activity = start()
        tap(activity, "Remember")
        // The variable lands in the app-wide BravoApp.variables map, which is read here without
        // going through any view.
        idleUntil { BravoApp.variables["colour"] == "blue" }
    }

    private fun popup(activity: BravoActivity) = activity.supportFragmentManager.fragments.filterIsInstance<PopupDialogFragment>().firstOrNull()

    @Test
    fun aPageNeedingARoleTheUserLacksDoesNotOpen() {
        val activity = start()
        tap(activity, "Admin")
        // The refusal shows only as a toast with the role_denied_access text.
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.role_denied_access) }
        // After the toast the stack is unchanged: page-1 is still on top.
        assertEquals("page-1", top(activity)!!.page!!.id)
    }

    @Test
    fun aDeepLinkToAnotherAppIsRefusedWhileAnAppIsLoaded() {
        val activity = start()
        AppPrefs.prefs.edit().putString("app_id", "YOUR_APP_ID").commit() // the previewer's own build
        // The link names an app other than the stored app_id, so handleDeepLink answers with an
        // alert instead of switching apps.
        activity.handleDeepLink("https://apps-service.appbuilder.example/devices/apps/second")
        assertEquals(activity.getString(R.string.deeplink_another_app_already_loaded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The refusal leaves the current page in place.
        assertEquals("page-1", top(activity)!!.page!!.id)
    }

    @Test
    fun aRemoteActionsAnswerIsTakenInAndItsFailureShown() {
        val activity = start()
        // Remote actions target the same backend, on whatever port it was bound to for this test.
        val base = "http://localhost:${backend.address.port}/"
        EventBus.getDefault().post(RemoteAction(url = base + "remote/answer", method = "POST")) // a tap's remote action, as createAction builds it
        // A successful answer ends with the form_sent toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.form_sent) }
        EventBus.getDefault().post(RemoteAction(url = base + "remote/missing"))
        // Only the start of the message is compared, so any text that follows the generic error
        // text does not matter.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.startsWith(activity.getString(R.string.alert_generic_error)) } == true }
    }

    @Test
    fun aRemoteAnswerThatBreaksOffShowsItsFailure() {
        val activity = start()
        // Bound to the loopback address on port 0, so the system picks a free port.
        val broken = HttpServer.create(java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0)
        // a success whose body stops after its first bytes: the connection drops
        broken.createContext("/") { runCatching { it.sendResponseHeaders(200, 100); it.responseBody.write("{\"success\"".toByteArray()); it.close() } }
        // The handler promises 100 bytes through sendResponseHeaders but writes only the ten bytes
        // of {"success" before closing, so the client reads a body cut short; runCatching keeps
        // any error inside the handler from reaching the server thread.
        broken.start()
        try {
            EventBus.getDefault().post(RemoteAction(url = "http://localhost:${broken.address.port}/answer"))
            idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.startsWith(activity.getString(R.string.alert_generic_error)) } == true }
        } finally {
            // Stopped in finally, so a failed wait does not leave the extra server bound.
            broken.stop(0)
        }
    }

    @Test
    fun aRemoteAnswerThatNavigatesOpensItsPageWithTheAnswersBody() {
        val activity = start()
        val url = "http://localhost:${backend.address.port}/remote/open"
        (URL(url).openConnection() as HttpURLConnection).run { // the stand-in answers a GET with the body stored last
            requestMethod = "POST"; doOutput = true
            outputStream.use { it.write("""{"navigation":{"shouldNavigate":true,"target":{"pageId":"page-2","pageType":"page:default"},
                "data":{"id":"page-2","body":[{"id":"answer","type":"container:default","styleId":"box","components":[
                {"id":"fetched","type":"component:text","styleId":"button","text":{"en":"Fetched"}}]}]}}}""".toByteArray()) }
            assertEquals(200, responseCode)
        }
        EventBus.getDefault().post(RemoteAction(url = url))
        // The answer's target is page-2, and the Fetched text proves the page was built from the
        // answer's data rather than from the app's own page-2.
        idleUntil { top(activity)?.page?.id == "page-2" && find(top(activity)?.view, "Fetched") != null }
    }

    @Test
    fun aDeepLinkInThePreviewersOwnSessionOpensAnExistingAppAndRefusesAMissingOne() {
        val activity = start()
        AppPrefs.prefs.edit().putString("app_id", "YOUR_APP_ID").commit()
        // Unlike the earlier refusal test, appConfig here also carries the stored app_id; with
        // that, a deep link is checked against the apps that exist instead of being refused
        // outright.
        BravoApp.appConfig = AppConfig(appData = BravoApp.appConfig!!.appData, appId = "YOUR_APP_ID") // the previewer's own session
        activity.handleDeepLink("https://apps-service.appbuilder.example/devices/apps/no-such-app")
        // An unknown app id is answered with the deeplink_no_access alert.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message == activity.getString(R.string.deeplink_no_access) } == true }
        activity.handleDeepLink("https://apps-service-dev.appbuilder.example/devices/apps/demo")
        // A known id replaces the loaded config, as the new appId and the demo app's Welcome text
        // show; the link's dev host is accepted as well.
        idleUntil { BravoApp.appConfig?.appId == "demo" && find(top(activity)?.view, "Welcome") != null }
    }

    @Test
    fun theStartOpensThePageAPushNamed() {
        // Written before launch, so start-up finds it.
        AppPrefs.putString("start_page_from_push_notification", """{"details":{"pageId":"page-2"}}""")
        val activity = PreviewHost.launch(backend, "actions").get()
        // The start page comes from the pushed details, so page-1 is skipped.
        idleUntil { top(activity)?.page?.id == "page-2" }
        assertTrue(AppPrefs.getString("start_page_from_push_notification").isNullOrEmpty()) // taken once
    }

    @Test
    fun intentActionsStartTheirIntents() {
        val activity = start()
        tap(activity, "Call")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+15550100", dial.dataString)
        // Stored under the scoped key before the tap, so the Site action can pass it to
        // SecureWebViewActivity as the authToken extra.
        AppPrefs.putString(CommonUtils.getScopedKey("access_token"), "token-1")
        tap(activity, "Site")
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(SecureWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://site.example/account", web.getStringExtra("url"))
        assertEquals("token-1", web.getStringExtra("authToken"))
    }

    @Test
    fun slideTapsMoveTheirSliderToItsNextAndPreviousSlide() {
        val activity = start()
        // Walks up the parents from the Forward label to the enclosing ViewPager2; it is captured
        // before any tap, so the reference stays usable after the slide changes.
        val pager = generateSequence(find(top(activity)?.view, "Forward")) { it.parent as? View }.filterIsInstance<ViewPager2>().first()
        tap(activity, "Forward")
        // Backward sits on the second slide, so waiting for it also makes sure the next tap finds
        // it.
        idleUntil { pager.currentItem == 1 && find(top(activity)?.view, "Backward") != null }
        tap(activity, "Backward")
        idleUntil { pager.currentItem == 0 }
    }

    @Test
    fun togglePasswordShowsAndHidesTheInputAndUpdateReloadsOnceConfirmed() {
        val activity = start()
        // Breadth-first walk: each step replaces a level of views with all children of its
        // ViewGroups, and ifEmpty { null } ends the sequence at a level with no children; the
        // first EditText found is the password input.
        val input = generateSequence(listOf(top(activity)!!.view!!)) { views -> views.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null } }
            .flatten().filterIsInstance<EditText>().first()
        // The input starts masked.
        assertTrue(input.transformationMethod is PasswordTransformationMethod)
        tap(activity, "Show")
        assertTrue(input.transformationMethod !is PasswordTransformationMethod)
        // A second tap on the same label restores the mask.
        tap(activity, "Show")
        assertTrue(input.transformationMethod is PasswordTransformationMethod)
        val before = top(activity)
        tap(activity, "Reload")
        // The reload waits for confirmation, which pressing the dialog's positive button gives.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A different MenuFragment instance showing page-1 proves the page was rebuilt rather than
        // left in place.
        idleUntil { top(activity).let { it !== before && it?.page?.id == "page-1" && find(it.view, "Reload") != null } }
    }

    // ---- stubs/backend/apps/screens.json: a modal menu with a top bar, a troubleshooting switch, a tab served from a URL ----

    /** Runs [test] on the started app "screens", which is stopped after it: its action runner then hears no other test's taps. */
    private fun screens(test: (BravoActivity) -> Unit) {
        // launch returns Robolectric's activity controller: get() gives the activity, and
        // pause().stop() takes it down the lifecycle after the test body.
        val app = PreviewHost.launch(backend, "screens")
        // "Debug off" is the first-page label that marks the screens app as rendered.
        idleUntil { find(top(app.get())?.view, "Debug off") != null }
        test(app.get())
        app.pause().stop()
    }

    /** A press and release on the touch overlay (the last view of its frame) of the stateful component showing [text]. */
    private fun press(activity: BravoActivity, text: String) {
        // The label's parent is the component's frame, and its last child is the overlay that
        // receives touches.
        val frame = find(top(activity)?.view, text)!!.parent as ViewGroup
        val overlay = frame.getChildAt(frame.childCount - 1)
        // Both events share one down time, with the up 50 ms later, forming one gesture at (5, 5)
        // in the overlay's coordinates; raw touch events reach a touch handler, which performClick
        // does not.
        val now = SystemClock.uptimeMillis()
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    /** The body the backend stand-in was last sent at [path]. */
    private fun lastSent(path: String) = JSONObject(URL("http://localhost:${backend.address.port}$path").readText())

    @Test
    fun aModalMenuOpensInASheetWithItsTopBar() = screens { activity ->
        tap(activity, "Open menu")
        // The menu is identified through menuPage rather than page.
        idleUntil { sheet(activity)?.menuPage?.id == "menu" && find(sheet(activity)?.view, "Menu bar") != null }
        // The appbar inside the sheet must be visible, meaning the menu's top bar is shown in the
        // sheet.
        assertEquals(View.VISIBLE, sheet(activity)!!.requireView().findViewById<View>(R.id.appbar)!!.visibility)
    }

    @Test
    fun thePagesTroubleshootingSwitchAsksTheDebugServiceToStreamForADayThenToStop() = screens { activity ->
        AppPrefs.prefs.edit().putString("debug_url", "http://localhost:${backend.address.port}/debug/").commit()
        // With debug_url pointing at the backend's /debug/ path, the switch's request for the
        // screens app is stored under /debug/screens.
        press(activity, "Debug off")
        idleUntil { AppPrefs.getBoolean("troubleshooting_enabled") && find(top(activity)?.view, "Debug on")!!.visibility == View.VISIBLE }
        // 23 * 3_600_000 ms is 82,800,000 ms, so "until" must lie more than 23 hours ahead; a
        // day-long window meets that even with the test's own running time.
        assertTrue(lastSent("/debug/screens").getLong("until") > System.currentTimeMillis() + 23 * 3_600_000L)
        press(activity, "Debug on")
        idleUntil { !AppPrefs.getBoolean("troubleshooting_enabled") && find(top(activity)?.view, "Debug off")!!.visibility == View.VISIBLE }
        // Switching off sends until as 0.
        assertEquals(0L, lastSent("/debug/screens").getLong("until"))
    }

    @Test
    fun aTabWhoseLinkIsAUrlShowsThePageServedThere() = screens { activity ->
        val tabs = generateSequence(listOf<androidx.fragment.app.Fragment>(top(activity)!!)) { it.flatMap { f -> f.childFragmentManager.fragments }.ifEmpty { null } }
            .flatten().filterIsInstance<TabsFragment>().single()
        // The tabs were found by a breadth-first walk through child fragment managers from the top
        // page, and single() fails unless there is exactly one TabsFragment; pressing "Served"
        // selects the second tab.
        press(activity, "Served")
        // A nonzero pager height means the served page has been laid out, not just selected.
        idleUntil { tabs.viewPager.currentItem == 1 && tabs.viewPager.layoutParams.height > 0 }
        // The served page is a MenuFragment in the tabs' own fragment manager, picked by its page
        // id.
        val served = tabs.childFragmentManager.fragments.filterIsInstance<MenuFragment>().single { it.page?.id == "welcome" }
        assertTrue(find(served.view, "Welcome, member") != null)
    }
}
