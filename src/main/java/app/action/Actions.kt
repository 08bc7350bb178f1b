package app.action

import android.view.View
import app.page.Action
import app.page.ActionDetails
import app.page.ActionListener
import app.page.Callbacks
import app.page.Component
import app.page.Remote

// What a tap asks for, built by createAction and posted on the event bus; BravoActivity runs it.

class PhoneAction(val phone: String)
class EmailAction(val email: String)
class OpenUrlAction(val url: String, val href: String?, val authenticated: Boolean)
class ShareBravoUrlAction
class ShareAction(val url: String)
class DownloadAction(val url: String?, val authenticated: Boolean)
class OpenVideoAction(val url: String)
class OpenPdfAction(val url: String)
class MapsDirectionsAction(val address: String, val latitude: Double?, val longitude: Double?, val zoom: Float?)
class AddToCalendarAction(val title: String, val startDate: String, val endDate: String)
class ScanQrAction
class UnlinkAction
class CloseIntroAction
/** Closes the page on top; [afterLogin] when a login flow closes it. */
class CloseAction(val afterLogin: Boolean)
class UpdateAction
/** Reloads the app definition (confirmed update); [page] and [kind] say what asked for it. */
class ClearAction(val page: Any? = null, val kind: Int = 0)
class ScanAppAction(val scannedAppUrl: String?)
class ShowQrAction(val appUrl: String?, val appName: String?)
class FirebaseLogoutAction
class FirebaseRegisterAction(val pageId: String?)
class RegisterAction(val pageId: String?)
class LogoutDeleteAction
class LoginAction(val pageId: String?, val provider: String)
class LogoutAction(val provider: String?)
class SubmitAction(val pageId: String?)
class EnableNotificationsAction(val component: Component?)
class OpenIntroAction
class AppSettingsAction
class GoBackAction
class PreviewAppAction(val appLink: String?)
class PlayAudioAction(val containerId: String?, val url: String?, val background: Boolean)
class PauseAction(val containerId: String?)
class OpenAudioAction(val url: String?)
class ResetPasswordAction(val pageId: String?)
class VerifyPhoneAction(val pageId: String?)
/** A stripe-checkout (or -paymentsheet) tap; the checkout is the card form DispatchTask 10 reads. */
class StripeCheckoutAction(val pageId: String?, val containerId: String?, val action: Action?) : k4.a_2
class SystemAction
class ShowNetworkLogsAction
class PreviewAppLinkAction
class PurchaseAction(val productId: String?, val callbacks: Callbacks?)
class RestorePurchasesAction(val callbacks: Callbacks?)
class RecordAction(val containerId: String?, val componentId: String?)
class StopRecordingAction(val containerId: String?, val componentId: String?, val pageId: String?)
class PlayRecordingAction(val containerId: String?, val componentId: String?)
class DeleteRecordingAction(val containerId: String?, val componentId: String?)
class TogglePasswordAction(val component: Component?, val view: View?, val pageId: String?, val containerId: String?)
/** Moves the slider [containerId] on page [pageId] by [step] slides. */
class SlideAction(val pageId: String?, val containerId: String?, val step: Int)
class EnableLocationAction
/** Opens the door lock of the space whose tenant URL is [tenant]. */
class OpenLockAction(val tenant: String? = null)
class SetVariableAction(val componentId: String?, val name: String?, val value: Any?, val callbacks: Callbacks?)
/** A tap on an input-select (set-variable): the same event its own tap posts (InputSelectClickListener), which shows its options. */
typealias SetVariableEvent = events.InputSelectAction
/** Shows an interstitial ad, then runs [pendingAction] (a NavigateAction, or Any() for nothing). */
class InterstitialAction(val details: ActionDetails?, val listener: ActionListener?, val pendingAction: Any)

class ScanRemoteAction(
    val pageId: String?, val containerId: String?, val componentId: String?, val componentName: String?,
    val action: Action?, val view: View?, val component: Component?,
)

/** The page's remote action: a request to [url] whose answer opens a page or runs a response action. */
class RemoteAction(
    val id: String? = null, val containerId: String? = null, val componentId: String? = null,
    val componentName: String? = null, val url: String? = null, val method: String? = null, val view: View? = null,
    val sourceElement: Component? = null, val action: Action? = null, val parentId: String? = null,
    val note: String? = null, val organization: String? = null, val remote: Remote? = null,
    val actionType: String? = null, val remoteFlag: Boolean? = null,
)

/**
 * Opens the page [pageId], or the page whose id is [link]; [dialogTag] is the page the tap came
 * from, dismissed first when it is a modal. A deep link sets [fromDeepLink].
 */
class NavigateAction(
    val pageId: String?, val link: String? = null, val close: Boolean? = null, val dialogTag: String? = null,
    isDeepLink: Boolean = false,
) {
    var name: String? = null
    var closeOnly: Boolean? = false
    var fromGoToResponseAction: Boolean? = null
    var fromDeepLink: Boolean? = isDeepLink
    var fromRemoteActionOrForm: Boolean? = null
}
