package app.util
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Looper
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import app.action.AddToCalendarAction
import app.action.AppSettingsAction
import app.action.CloseAction
import app.action.CloseIntroAction
import app.action.DeleteRecordingAction
import app.action.DownloadAction
import app.action.EmailAction
import app.action.EnableLocationAction
import app.action.EnableNotificationsAction
import app.action.FirebaseLogoutAction
import app.action.FirebaseRegisterAction
import app.action.GoBackAction
import app.action.InterstitialAction
import app.action.LoginAction
import app.action.LogoutAction
import app.action.LogoutDeleteAction
import app.action.MapsDirectionsAction
import app.action.NavigateAction
import app.action.OpenAudioAction
import app.action.OpenIntroAction
import app.action.OpenLockAction
import app.action.OpenPdfAction
import app.action.OpenUrlAction
import app.action.OpenVideoAction
import app.action.PauseAction
import app.action.PhoneAction
import app.action.PlayAudioAction
import app.action.PlayRecordingAction
import app.action.PreviewAppAction
import app.action.PreviewAppLinkAction
import app.action.PurchaseAction
import app.action.RecordAction
import app.action.RegisterAction
import app.action.RemoteAction
import app.action.ResetPasswordAction
import app.action.RestorePurchasesAction
import app.action.ScanAppAction
import app.action.ScanQrAction
import app.action.ScanRemoteAction
import app.action.SetVariableAction
import app.action.SetVariableEvent
import app.action.ShareAction
import app.action.ShareBravoUrlAction
import app.action.ShowNetworkLogsAction
import app.action.ShowQrAction
import app.action.SlideAction
import app.action.StopRecordingAction
import app.action.StripeCheckoutAction
import app.action.SubmitAction
import app.action.SystemAction
import app.action.TogglePasswordAction
import app.action.UnlinkAction
import app.action.UpdateAction
import app.action.VerifyPhoneAction
import app.checks.Checks
import app.config.AppConfig
import app.config.AppEntry
import app.core.AppServices
import app.helpers.AppUtils
import app.page.Action
import app.page.ActionDetails
import app.page.ActionListener
import app.page.Component
import app.page.ComponentStyle
import app.page.Coordinate
import app.page.Padding
import app.page.actions.actionCallbacks
import app.page.actions.actionUrl
import app.page.actions.prepareRemote
import app.render.ShadowMetrics
import app.salto.SaltoHelpers
import app.tags.containsTag
import app.tags.findTag
import app.tags.hasTag
import app.tags.joinTags
import app.tags.tagValue
import app.text.colorFromHex
import app.text.isPresent
import app.text.isSystemAction
import app.text.tagUrl
import app.tracking.ComponentTracker
import app.deeplink.Dimens
import app.view.RadiusDrawable
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.ceil
import kotlin.math.sqrt

// Lines split off ActionUtils.kt whose dependencies don't compile yet; they go back into it when they do.

import app.checks.Checks
import app.config.AppConfig
import app.config.AppEntry
import app.core.AppServices
import app.helpers.AppUtils

}


    source.setException(com.google.android.gms.common.api.j(status))
}

fun startUndispatchedOrReturn(coroutine: p5.t_2<*>, receiver: p5.t_2<*>, block: Function2<Any?, Any?, Any?>): Any? {
    var result: Any?
    try {
        result = if (block !is S4.a_2) {
            P1.a_2.i0(block, receiver, coroutine)
        } else {
            block.invoke(receiver, coroutine)
        }
    } catch (e: Throwable) {
        result = k5.u_2(false, e)
    }
    // A block that suspends returns at once without passing its result to the coroutine.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = coroutine.O(result)
    if (state === k5.E_2.e_2) return COROUTINE_SUSPENDED
    if (state is k5.u_2) throw state.a
    return k5.E_2.C(state)

}

fun gradientLength(style: ComponentStyle, width: Int, height: Int): Float {
    val start = resolveTopPoint(style, width, height)
    val end = resolveBottomPoint(style, width, height)
    val x0 = start.x ?: return 0f
    val y0 = start.y ?: return 0f
    val x1 = end.x ?: return 0f
    val y1 = end.y ?: return 0f
    val dx = x1 - x0
    val dy = y1 - y0
    // Straight-line distance between the two gradient points in pixels. Points (0,0) and (1,1) on
    // a 300x400 box give 500.
    return sqrt((dy * dy + dx * dx).toDouble()).toFloat()
}

}


}

fun buildCornerRadii(style: ComponentStyle, minSide: Int): RadiusDrawable {
    ensureRadiiList(style)
    val dr = RadiusDrawable()
    if (style.cornerRadii != null) {
        dr.radii = buildCornerRadiiArray(style, minSide)
    } else {
        val scaled = style.cornerRadius!! * minSide / 100f
        Checks.requireArgument("commonRadius must be greater than 0.", scaled > 0f)
        dr.commonRadius = scaled
    }
    return dr

}

fun findPrimaryApp(config: AppConfig): AppEntry? {
    // Returns the first entry whose package name matches the fixed one, or null if there is none.
    val items = config.apps ?: return null
    for (item in items) {
        if (item.meta?.data?.packageName == "design.vitaminak.myfirst150wordslite") return item
    }
    return null

    // Throws when Firebase has no Crashlytics component, so every action built here requires an
    // initialised FirebaseApp.
    val crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics::class.java)
        ?: throw NullPointerException("FirebaseCrashlytics component is not present.")


}

fun resolveBottomPoint(style: ComponentStyle, width: Int, height: Int): Coordinate {
    val points = style.gradientPoints
    // gradientPoints holds the start at index 0 and the end at index 1 as fractions of the box. A
    // missing point or coordinate counts as 0.
    val x = points?.get(1)?.x?.let { it * width } ?: 0f
    val y = points?.get(1)?.y?.let { it * height } ?: 0f
    return Coordinate(x, y)
}

fun resolveTopPoint(style: ComponentStyle, width: Int, height: Int): Coordinate {
    val points = style.gradientPoints
    val x = points?.get(0)?.x?.let { it * width } ?: 0f
    val y = points?.get(0)?.y?.let { it * height } ?: 0f
    return Coordinate(x, y)

fun findTypeThreeText(config: AppConfig): String {
    val app = findPrimaryApp(config) ?: return ""
    // The first item of type 3 wins, and a null value on it gives "".
    app.items?.forEach { item -> if (item.type == 3) return item.value ?: "" }
    return ""
}

