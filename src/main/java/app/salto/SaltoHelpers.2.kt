package app.salto

import app.util.ActionUtils
import app.util.ActionUtils
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import binder.ActionAnimatorListener
import app.preview.render.ComponentBinder
import app.bravo.util.BravoUtils
import client.HttpClientProvider
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.tormenix.previewer.BravoApp
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import events.CloseAction
import events.CustomAction
import app.media.gif.MultiServiceFactory
import app.map.util.MapSupport
import app.page.ActionContext
import app.page.Page
import network.HttpRequestBuilder
import permission.Permission
import permission.PermissionObserver
import app.deeplink.AppPrefs
import preview.PreviewUtil
import app.remoteconfig.RemoteConfigFetcher
import request.PermissionRequest
import request.RetainedHelper
import app.helpers.AppUtils
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import binder.ActionAnimatorListener
import client.HttpClientProvider
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import events.CloseAction
import events.CustomAction
import app.media.gif.MultiServiceFactory
import network.HttpRequestBuilder
import permission.Permission
import permission.PermissionObserver
import app.deeplink.AppPrefs
import preview.PreviewUtil
import app.remoteconfig.RemoteConfigFetcher
import request.PermissionRequest
import request.RetainedHelper
import app.helpers.AppUtils

var previewUtil: PreviewUtil? = null


fun requestPermissions(
    target: Any,
    helperProvider: (Any) -> Any,
    permissions: Array<Permission>,
    requestCode: Int,
    observer: PermissionObserver,
    callback: (Any) -> Any,
) {
    permissions.joinToString()
    permissions.forEach { permission -> observer.onRequested(permission) }

    val pendingRequest = MultiServiceFactory.getInstance().pendingRequest
    // List equality is order-sensitive, so the same permissions in another order start a separate
    // request.
    if (pendingRequest != null && pendingRequest.permissions == permissions.toList()) {
        permissions.joinToString()
        pendingRequest.callbacks.add(callback)
        return
    }

    val newRequest = PermissionRequest(permissions.toList(), requestCode, mutableListOf(callback))
    // Only the first request launches; later distinct requests wait in the queue.
    if (pendingRequest == null) {
        MultiServiceFactory.getInstance().pendingRequest = newRequest
        (helperProvider(target) as RetainedHelper).launch(newRequest)
    } else {
        if (pendingRequest.requestCode == requestCode) {
            // Keeps a queued request's code apart from the pending one's: pending 5 and new 5
            // queue as 6.
            newRequest.requestCode = requestCode + 1
        }
        val requestQueue = MultiServiceFactory.getInstance().requestQueue
        synchronized(requestQueue.c) {
            requestQueue.b.add(newRequest)
        }
    }
}




fun isSlideMenu(): Boolean {
    // Both "menu:slide" and "menu:side" count as a slide menu.
    return getMenuType() == "menu:slide" || getMenuType() == "menu:side"
}

fun getFirstMenuItem(): Page? {
    // Null links in the chain give null, but an empty page list makes get(0) throw.
    return BravoApp.appData?.config?.pageList?.pages?.get(0)
}


fun getMenuType(): String {
    // With no first page the type falls back to slide, so isSlideMenu returns true.
    return getFirstMenuItem()?.type ?: "menu:slide"
}

fun configureAnimation(action: ActionContext, view: LottieAnimationView, tag: String) {
    // Any repeat mode other than "once", null included, loops forever.
    if (action.style?.repeatMode != "once") {
        view.repeatCount = LottieDrawable.INFINITE
    }

    if (action.style?.minFrame != null) {
        view.setMinFrame(action.style?.minFrame!!)
    }

    if (action.style?.maxFrame != null) {
        view.setMaxFrame(action.style?.maxFrame!!)
    }

    if (ComponentBinder.hasEndAction(action)) {
        view.addAnimatorListener(ActionAnimatorListener(action, view, tag))
    }

    view.playAnimation()
}

