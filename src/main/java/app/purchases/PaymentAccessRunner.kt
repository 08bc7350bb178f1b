/*
 * Turns action events posted on the EventBus into purchase, checkout, door-lock, QR and NFC flows
 * for one BravoActivity; the handlers fire only while the runner is registered on the bus. MAIN
 * handlers run on the main thread and may touch views. ASYNC handlers run on a bus background
 * thread, and onOpenLock returns to the main thread through runOnUiThread for its toast. Remote QR
 * and NFC reads are sent to the action's URL by post, which runs on its own thread and shows the
 * answer in a dialog.
 */
package app.purchases

import android.app.AlertDialog
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Build
import android.util.Base64
import android.widget.ImageView
import api.remote.model.RemoteActionNfcBody
import api.remote.model.RemoteActionNfcBodySerializer
import api.remote.model.RemoteActionNfcContext
import api.remote.model.RemoteActionQrScanBody
import api.remote.model.RemoteActionQrScanBodySerializer
import api.remote.model.RemoteActionQrScanContext
import app.action.OpenLockAction
import app.action.PreviewAppAction
import app.action.PurchaseAction
import app.action.RestorePurchasesAction
import app.action.ScanAppAction
import app.action.ScanQrAction
import app.action.ScanRemoteAction
import app.action.ShowQrAction
import app.action.StripeCheckoutAction
import app.billing.Billing
import app.deeplink.AppPrefs
import app.deeplink.CustomerInfoListener
import app.deeplink.addDevice
import app.deeplink.stripePaymentIntent
import app.events.NfcBottomSheetDismissedEvent
import app.fragments.NfcBottomSheetFragment
import app.page.JsonValueSerializer
import app.salto.SaltoHelpers
import app.salto.lock.DoorLock
import app.preview.util.AppSupport
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import design.vitaminak.myfirst150wordslite.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import services.AppServices
import util.CommonUtils
import java.lang.ref.WeakReference
import java.security.KeyPairGenerator
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/** Runs the purchase, payment, door-lock and scan actions taps post on the event bus, on [activity]. */
class PaymentAccessRunner(private val activity: BravoActivity) {
    /**
     * One JSON media type, shared by every request body this runner sends.
     */
    private val json = "application/json".toMediaType()

    /** The store (RevenueCat's billing stand-in) answers; CustomerInfoListener keeps the entitlements it holds. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchase(action: PurchaseAction) = Billing.purchase(action.productId, CustomerInfoListener(0))

    /**
     * Restores through the same kind-0 listener as onPurchase, so both flows end in the same
     * listener handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRestorePurchases(action: RestorePurchasesAction) = Billing.restorePurchases(CustomerInfoListener(0))

    /** Creates the payment intent for the action's order (params.value) on the backend, then opens the payment sheet. */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onStripeCheckout(action: StripeCheckoutAction) {
        // An action without its request does nothing.
        val request = action.action ?: return
        // The order details are serialised as JSON; with no details the body is the empty object
        // "{}".
        val order = request.data?.details?.value?.let { AppServices.json().encodeToString(JsonValueSerializer, it) } ?: "{}"
        stripePaymentIntent(request, order.toRequestBody(json), WeakReference(activity), activity, action, activity)
    }

    /**
     * Opens the door lock with the stored digital key; without one, registers this device with the space's tenant
     * host first (addDevice, then getMobileKey stores the key).
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onOpenLock(action: OpenLockAction) {
        // The subdomain is shared state set only when a tenant is given, so a later action without
        // one keeps the previous subdomain.
        action.tenant?.let { SaltoHelpers.subdomain = CommonUtils.extractSubdomain(it) }
        // Registration runs only while the stored digital key is missing or empty. Once a key is
        // stored, later taps go straight to DoorLock.open.
        if (AppPrefs.getString("salto_digital_key").isNullOrEmpty()) {
            // The device GUID is made once and persisted, so repeated registrations send the same
            // id.
            val guid = AppPrefs.getString("salto_device_guid")?.takeIf { it.isNotEmpty() }
                ?: UUID.randomUUID().toString().also { AppPrefs.putString("salto_device_guid", it) }
            // A fresh EC key pair is made on each registration. Only the X.509-encoded public key
            // is sent, as URL-safe Base64 with no line breaks or padding.
            val publicKey = KeyPairGenerator.getInstance("EC").genKeyPair().public.encoded
            // The device model name is URL-encoded before it is sent.
            addDevice(AppPrefs.getString("salto_jwe") ?: "", Uri.encode(Build.MODEL), guid,
                Base64.encodeToString(publicKey, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Ref.ObjectRef(), false)
        }
        // The key is read again here, so a key stored during the registration above is the one
        // used.
        val opened = DoorLock.open(AppPrefs.getString("salto_digital_key"))
        // Toasts need the main thread, and this ASYNC handler is not on it.
        activity.runOnUiThread { AppServices.showToast(if (opened) R.string.door_opened else R.string.door_refused) }
    }

    /** Scans a QR code; an app's link opens that app. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanQr(action: ScanQrAction) = scan { EventBus.getDefault().post(ScanAppAction(it)) }

    /** "scanapp" without a link scans for one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanApp(action: ScanAppAction) {
        // Only an action without a link starts a scan. The scan posts a new action that carries
        // the code, and this handler skips that one, so scanning does not repeat.
        if (action.scannedAppUrl == null) scan { EventBus.getDefault().post(ScanAppAction(it)) }
    }

    /** "previewapp" opens the app its link names, as a scanned app QR does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPreviewApp(action: PreviewAppAction) { action.appLink?.let { EventBus.getDefault().post(ScanAppAction(it)) } }

    /** Shows the app's link as a QR code. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowQr(action: ShowQrAction) {
        // Uses the loaded app's URL when the action names none, and draws it as a 512 by 512 px QR
        // bitmap.
        val code = BarcodeEncoder().encodeBitmap(action.appUrl ?: BravoApp.loadedAppUrl, BarcodeFormat.QR_CODE, 512, 512)
        AlertDialog.Builder(activity).setTitle(action.appName).setView(ImageView(activity).apply { setImageBitmap(code) })
            .setPositiveButton(R.string.alert_ok_button_text, null).show()
    }

    /** A remote scan (QR) or NFC read: what was read goes to the action's remote URL, and its answer is shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanRemote(action: ScanRemoteAction) {
        // A QR scan URL takes precedence; when both URLs are set, the NFC branch never runs.
        val scanUrl = action.action?.scanAction?.details?.remoteUrl
        if (scanUrl != null) {
            // The scanned text is sent as the QR body's context; a cancelled scan sends nothing.
            scan { post(scanUrl, AppServices.json().encodeToString(RemoteActionQrScanBodySerializer, RemoteActionQrScanBody(RemoteActionQrScanContext(it)))) }
            return
        }
        val nfcUrl = action.action?.nfcAction?.details?.remoteUrl ?: return
        // The sheet appears before reader mode starts. A device with no NFC adapter gets the sheet
        // but no reader.
        val sheet = NfcBottomSheetFragment()
        sheet.show(activity.supportFragmentManager, "nfc")
        // Reader mode listens for NFC-A, B, F and V tags, and its callback runs off the main
        // thread, hence runOnUiThread for the sheet. It stays on, posting each tag it reads, until
        // onNfcSheetDismissed turns it off.
        NfcAdapter.getDefaultAdapter(activity)?.enableReaderMode(activity, { tag ->
            val tagId = tag.id.joinToString("") { "%02x".format(it) }
            // The tag id is its bytes as two lowercase hex digits each; for example, bytes 0x04
            // and 0xA1 give "04a1".
            post(nfcUrl, AppServices.json().encodeToString(RemoteActionNfcBodySerializer, RemoteActionNfcBody(RemoteActionNfcContext(tagId))))
            activity.runOnUiThread { sheet.dismissAllowingStateLoss() }
        }, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V, null)
    }

    /**
     * Reader mode is turned off only when the NFC sheet's dismissal event arrives; until then it
     * keeps reading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNfcSheetDismissed(event: NfcBottomSheetDismissedEvent) {
        NfcAdapter.getDefaultAdapter(activity)?.disableReaderMode(activity)
    }

    /** Opens the scanner; its result intent brings the code to [onCode]. */
    private fun scan(onCode: (String) -> Unit) {
        // The launcher is declared before registering so the result callback can unregister it.
        // Each scan registers under the "scan-qr" key and frees it after one result.
        var launcher: androidx.activity.result.ActivityResultLauncher<ScanOptions>? = null
        launcher = activity.activityResultRegistry.register("scan-qr", ScanContract()) { result ->
            launcher?.unregister()
            // A cancelled scan has null contents, so onCode is not called.
            result.contents?.let(onCode)
        }
        // Limits the scanner to QR codes.
        launcher.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE))
    }

    /**
     * Runs on a new thread because execute blocks. Kind 1 with a session adds the stored bearer
     * token.
     */
    private fun post(url: String, body: String) = thread {
        val request = AppSupport.requestBuilder(1, true, false).url(url).post(body.toRequestBody(json)).build()
        // The body text is shown whatever the status. If the call throws, the exception's message
        // is shown instead; either may be null.
        val answer = runCatching { AppServices.httpClient().newCall(request).execute().use { it.body?.string() } }
        // showMessageDialog switches to the main thread and drops the loading overlay; 4 is this
        // caller's tag.
        AppSupport.showMessageDialog(activity, true, answer.getOrElse { it.localizedMessage }, null, 4)
    }
}
