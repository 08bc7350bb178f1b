/*
 * Drives the launched app through the "payments" definition served by a local backend server, and
 * checks its purchase, payment, ad, door-key, QR and NFC flows end to end. Each test starts a
 * fresh server on a free port with its own temp data directory. It writes the definition with that
 * server's address filled in, launches the activity and waits for the start page, and stop() tears
 * it all down. The tests find views by exact text, click them, and wait with PreviewHost.idleUntil
 * for the resulting toast, dialog, log line or top page. They read effects on the server back over
 * HTTP.
 */
package app.salto

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.action.InterstitialAction
import app.action.NavigateAction
import app.billing.Billing
import app.deeplink.AppPrefs
import app.deeplink.FullScreenAdCallback
import app.deeplink.InterstitialLoadCallback
import app.fragments.MenuFragment
import app.fragments.NfcBottomSheetFragment
import app.map.util.MapSupport
import app.salto.lock.DoorLock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sun.net.httpserver.HttpServer
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.stripe.android.paymentsheet.PaymentSheetResult
import design.vitaminak.myfirst150wordslite.R
import host.PreviewHost
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.nio.file.Path
import kotlin.jvm.internal.Ref

/** Purchases, Stripe payments and ads; door keys, QR and NFC scans, in the started app against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class PaymentsAndAccessTest {
    /**
     * Created by reflection in start() and stopped in stop(); a new one serves each test.
     */
    private lateinit var backend: HttpServer
    private lateinit var app: ActivityController<BravoActivity>
    private lateinit var activity: BravoActivity
    /**
     * Temp folder the server serves app definitions from; tests also copy extra apps into its apps
     * folder while running.
     */
    private lateinit var data: Path
    /**
     * Computed on every read, so it only works once start() has set backend; the port comes from
     * the server because it was started on port 0.
     */
    private val base get() = "http://localhost:${backend.address.port}"

    @Before
    fun start() {
        // the definition's remote URLs point at this run's backend stand-in
        data = Files.createTempDirectory("backend")
        // The apps folder has to exist before the definition, and any later app copies, are
        // written into it.
        Files.createDirectories(data.resolve("apps"))
        // the backend stand-in's sources are compiled with the Java tests, out of Kotlin's sight
        backend = Class.forName("backend.BackendServer").getMethod("start", Int::class.java, Path::class.java).invoke(null, 0, data) as HttpServer
        // Every BASE token in the stub definition becomes this run's server address, which is why
        // the server is started before the file is written.
        Files.writeString(data.resolve("apps/payments.json"),
            Files.readString(Path.of("stubs/backend/apps/payments.json")).replace("BASE", base))
        // Launching comes after the file exists, so the "payments" app is there to be served.
        app = PreviewHost.launch(backend, "payments")
        activity = app.get()
        // "Open door" showing means the start page is built, and every test taps its buttons from
        // there.
        assertTrue(PreviewHost.idleUntil({ find("Open door") != null }, 10_000))
    }

    @After
    fun stop() {
        // The activity is torn down before the server is stopped, the reverse of their start
        // order.
        app.pause().stop().destroy()
        backend.stop(0)
    }

    /**
     * Depth-first, children in index order, so the first match in layout order wins; the text must
     * match exactly, and the result is null when no view has it.
     */
    private fun find(text: String, view: View? = activity.window.decorView): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(text, view.getChildAt(it)) }
        else -> null
    }

    /**
     * Throws when no view has the text, so a missing button fails the test at the tap itself.
     */
    private fun tap(text: String) = find(text)!!.performClick()

    /**
     * Id of the page in the last fragment added; the cast fails if that fragment is not a
     * MenuFragment, and the result is null when it has no page.
     */
    private fun topPage() = (activity.supportFragmentManager.fragments.last() as MenuFragment).page?.id

    /**
     * Blocking GET on this run's server that returns the whole body as text; the tests search it
     * for JSON fragments instead of parsing it.
     */
    private fun get(path: String) = OkHttpClient().newCall(Request.Builder().url(base + path).build()).execute().body!!.string()

    @Test
    fun aPurchaseLeavesTheUserUnpaidAndThePaywalledPageRefusedUntilARestoreBringsThePaidEntitlement() {
        tap("Buy")
        // the store's answer: the purchase is cancelled
        assertTrue(PreviewHost.idleUntil({ ShadowLog.getLogsForTag("Logger3").any { "revenuecat purchasesError->" in it.msg } }, 2_000))
        tap("Restore")
        tap("Members")
        // A condition that never holds just idles the app for 300 ms, so the restore and the
        // paywall check finish before the asserts.
        PreviewHost.idleUntil({ false }, 300)
        assertTrue("gold" !in BravoApp.activeEntitlements)
        // The refusal is the paywall_denied_access toast, with home still on top.
        assertEquals(activity.getString(R.string.paywall_denied_access), ShadowToast.getTextOfLatestToast())
        assertEquals("home", topPage())

        Billing.setPaid("gold", "gold_yearly")
        // Billing now reports "gold" as paid through "gold_yearly"; 1,100 ms pass before the next
        // restore reads it.
        PreviewHost.idleUntil({ false }, 1_100)
        tap("Restore")
        tap("Members")
        // Members opens only once the restore has brought in the gold entitlement.
        assertTrue(PreviewHost.idleUntil({ topPage() == "members" }, 5_000))
    }

    @Test
    fun thePaymentIntentReachesTheSheetAndAnOrderWithoutAmountShowsTheError() {
        tap("Pay")
        // The payment sheet's result comes back cancelled, and the server's record of the payment
        // intent holds amount 500.
        assertTrue(PreviewHost.idleUntil({ activity.paymentResult != null }, 10_000))
        assertEquals(PaymentSheetResult.Canceled, activity.paymentResult)
        assertTrue(get("/stripe/payment_intent").contains("\"amount\":500"))

        tap("Pay nothing")
        // An order with no amount ends in an alert dialog whose message carries the error text.
        assertTrue(PreviewHost.idleUntil({ ShadowAlertDialog.getLatestAlertDialog() != null }, 10_000))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("The order has no amount."))
    }

    @Test
    fun theCardCheckoutCreatesThePaymentIntentThenPostsThePagesForm() {
        (MapSupport.findEntry("home")!!.body!!.first { it.id == "b9" }.components!!.first { it.id == "cardholder" }.view as EditText).setText("Ada")
        tap("Checkout")
        // Success is the form_sent toast; by then the server has an intent of 900 and an order
        // that carries the typed name.
        assertTrue(PreviewHost.idleUntil({ ShadowToast.getTextOfLatestToast() == activity.getString(R.string.form_sent) }, 10_000))
        assertTrue(get("/stripe/payment_intent").contains("\"amount\":900"))
        assertTrue(get("/orders").contains("\"cardholder\":\"Ada\""))
    }

    @Test
    fun theInterstitialsDismissalOpensItsPage() {
        tap("Details")
        // The interstitial shows as an alert dialog while home stays on top; only dismissing it
        // moves to details.
        assertTrue(PreviewHost.idleUntil({ ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }, 5_000))
        assertEquals("home", topPage())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        assertTrue(PreviewHost.idleUntil({ topPage() == "details" }, 5_000))
    }

    @Test
    fun anInterstitialThatFailsToLoadOrToShowStillOpensItsPage() {
        // Interstitial whose only set argument is its follow-up, a navigation to details.
        val next = InterstitialAction(null, null, NavigateAction("details"))
        // A load failure must still run the follow-up.
        InterstitialLoadCallback(Ref.ObjectRef(), activity, next).onAdFailedToLoad(LoadAdError(3, "No fill", "ads"))
        assertTrue(PreviewHost.idleUntil({ topPage() == "details" }, 5_000))
        // Going back to home lets the second failure path be seen navigating again.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(PreviewHost.idleUntil({ topPage() == "home" }, 5_000))
        // The show callback's failure must run the same follow-up.
        FullScreenAdCallback(Ref.ObjectRef(), activity, next).onAdFailedToShowFullScreenContent(AdError(0, "Not ready", "ads"))
        assertTrue(PreviewHost.idleUntil({ topPage() == "details" }, 5_000))
    }

    @Test
    fun openLockRegistersTheDeviceFetchesItsKeyAndOpensTheLockThenARevokedKeyIsRefused() {
        // The tenant URL template (this server's base plus %s) and a stored session token are
        // written before the tap, so the door flow uses this server.
        AppPrefs.prefs.edit().putString("tenant_url", "$base/%s/").putString("salto_jwe", "jwe-of-the-signed-in-member").commit()
        tap("Open door")
        assertTrue(PreviewHost.idleUntil({ ShadowToast.getTextOfLatestToast() != null }, 10_000))
        assertEquals(activity.getString(R.string.door_opened), ShadowToast.getTextOfLatestToast())
        // The fetched key is kept in AppPrefs under salto_digital_key, and DoorLock.lastKey equals
        // it, so the lock was opened with that same key.
        val key = AppPrefs.getString("salto_digital_key")!!
        assertTrue(key.startsWith("mkey-device-"))
        assertEquals(key, DoorLock.lastKey)

        // Resetting the toasts after revoking makes the second attempt's toast the only one, and
        // it must be door_refused.
        DoorLock.revoke(key)
        ShadowToast.reset()
        tap("Open door")
        assertTrue(PreviewHost.idleUntil({ ShadowToast.getTextOfLatestToast() != null }, 10_000))
        assertEquals(activity.getString(R.string.door_refused), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun showQrShowsTheAppsLinkAsACodeAndAScannedAppQrOpensThatApp() {
        tap("Show code")
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Payments", dialog.title)
        // The dialog, titled with the app's name, shows the QR code as a bitmap in an ImageView.
        val code = ((dialog.view as ImageView).drawable as BitmapDrawable).bitmap
        // The QR reader takes packed ARGB ints, so the pixels are copied row by row with a stride
        // of the bitmap's width.
        val pixels = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, pixels)))).text
        // The decoded text must be exactly the URL the app was loaded from.
        assertEquals(BravoApp.loadedAppUrl, text)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // demo is copied in only now, so the scanned link has an app to serve.
        Files.copy(Path.of("stubs/backend/apps/demo.json"), data.resolve("apps/demo.json"))
        tap("Open an app")
        // Idles 200 ms so the scanner's start, and any permission request before it, is recorded.
        PreviewHost.idleUntil({ false }, 200)
        // Pulls activities started for a result until the scanner's CaptureActivity; first throws
        // if none comes.
        val scanner = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.component?.className == "com.journeyapps.barcodescanner.CaptureActivity" }
        // The scanner returns this server's link to demo, and opening it shows demo's Welcome
        // text.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "$base/devices/apps/demo"))
        assertTrue(PreviewHost.idleUntil({ find("Welcome") != null }, 10_000))
    }

    @Test
    fun aScannedQrIsPostedAsARemoteScanBodyAndTheNfcSheetCancels() {
        tap("Scan")
        PreviewHost.idleUntil({ false }, 200)
        // the scanner's, among what the app started for a result (permission requests too)
        val scanner = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.component?.className == "com.journeyapps.barcodescanner.CaptureActivity" }
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "ROOM-12"))
        assertTrue(PreviewHost.idleUntil({ ShadowAlertDialog.getLatestAlertDialog() != null }, 10_000))
        // A plain code, not a link, is posted: the /scans record holds it under context.code, and
        // the dialog shows a reply that contains an id field.
        assertTrue(get("/scans").contains(""""context":{"code":"ROOM-12"}"""))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("\"id\""))

        tap("Tap a tag")
        assertTrue(PreviewHost.idleUntil({ activity.supportFragmentManager.findFragmentByTag("nfc") != null }, 5_000))
        val sheet = activity.supportFragmentManager.findFragmentByTag("nfc") as NfcBottomSheetFragment
        // The NFC bottom sheet is found by its "nfc" tag, and its cancel view must remove it from
        // the fragment manager.
        sheet.dialog!!.findViewById<View>(R.id.nfc_bottomsheet_cancel)!!.performClick()
        assertTrue(PreviewHost.idleUntil({ activity.supportFragmentManager.findFragmentByTag("nfc") == null }, 5_000))
    }
}
