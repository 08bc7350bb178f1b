package app.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.actions.ExternalLinkAction
import app.deeplink.DeepLinkHandler
import app.deeplink.LocationCallback
import app.location.LocationResult
import app.location.LocationUtils
import app.map.util.MapSupport
import app.page.Page
import data.DataUtils
import logging.Logger3
import pagecache.ComponentValidator
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.google.android.gms.location.LocationServices
import com.bumptech.glide.d_2
import design.vitaminak.myfirst150wordslite.R

/**
 * Runs one of several deferred tasks, chosen by [kind]; [target] and [argument] are its inputs.
 */
class DispatchTask(val kind:Int, val target:Any?, val argument:Any?) : Runnable {
    /** Builds a kind 10 task: the checkout's payment sheet for [clientSecret], on [activity]. */
    constructor (checkout: app.action.StripeCheckoutAction?, activity: BravoActivity, clientSecret: String):this(10, clientSecret, activity) {}
    /**
     * Each branch casts target and argument to its own types, so a mismatched pair throws
     * ClassCastException only when run.
     */
    override fun run() {
        when (this.kind) {
            1 -> { val content = this.target as View
                val pager = this.argument as ViewPager2
                // If measuring throws IllegalArgumentException, it is logged and the pager keeps
                // its previous height.
                try {
                    // The width is fixed and the height unspecified, so the content is measured
                    // before its height is read.
                    content.measure(View.MeasureSpec.makeMeasureSpec(content.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    val pagerParams = pager.layoutParams
                    Logger3.debug("TABS -> Updating height to %s", content.measuredHeight.toString())
                    pagerParams.height = content.measuredHeight
                    // The params are reassigned even when unchanged, which makes the pager request
                    // a new layout.
                    pager.layoutParams = pagerParams
                } catch (e: IllegalArgumentException) {
                    Logger3.error("FlexboxLayoutManager.layoutFlexLineMainAxisHorizontal crash: %s", e.localizedMessage)
                }
            }
            10 -> (this.argument as BravoActivity).paymentSheet.presentWithPaymentIntent(this.target as String)
            9 ->  { val action = this.target as ExternalLinkAction
                MapSupport.cacheEntry(action.pageId)
                // The page is looked up by pageId first, then by link; a null
                // id, or one failing isValidString, goes straight to the link.
                var page: Page? = null
                val destination = action.pageId
                if (destination != null && DataUtils.isValidString(destination)) {
                    page = MapSupport.findEntry(destination)
                    if (page == null) {
                        page = MapSupport.findEntry(action.link)
                    }
                }
                else {
                    page = MapSupport.findEntry(action.link)
                }
                // Missing flags on the action count as false; nothing is set when no page was
                // found.
                page?.fromGoToResponseAction = action.fromGoToResponseAction ?: false
                page?.fromDeepLink = action.fromDeepLink ?: false
                page?.fromRemoteActionOrForm = action.fromRemoteActionOrForm ?: false
                val activity = this.argument as BravoActivity
                // The checks run in order: lock, scope, remote handling, then plain menu
                // selection, and the first match wins. The scope check can receive a null page.
                when {
                    page != null && ComponentValidator.isLocked(page.requires) -> {
                        // With no paywall entry, the call falls back to
                        // R.string.paywall_denied_access.
                        val denied = MapSupport.findPaywallEntry()
                        if (denied != null) {
                            DeepLinkHandler.selectMenuItem(activity, denied)
                        }
                        else {
                            com.bumptech.glide.c.c(activity, R.string.paywall_denied_access)
                        }
                    }
                    DeepLinkHandler.lacksRequiredScope(page) -> {
                        // This falls back from the state-set error entry to the entry tagged
                        // "scopes-error", and then to role_denied_access.
                        val denied = MapSupport.findErrorEntry(page?.stateSetId)
                        if (denied != null) {
                            DeepLinkHandler.selectMenuItem(activity, denied)
                        }
                        else {
                            val fallback = MapSupport.findEntryByTag("scopes-error")
                            if (fallback != null) {
                                DeepLinkHandler.selectMenuItem(activity, fallback)
                            }
                            else {
                                com.bumptech.glide.c.c(activity, R.string.role_denied_access)
                            }
                        }
                    }
                    page != null && d_2.isModal(page) -> {
                        // Remote pages without a usable body, or reached from a go-to-response action, open here
                        val opensPage = if (d_2.getModalFlag(page) == true || page.fromPush) {
                            // This opens only with a remote, and then either when a body is
                            // missing and no response was fetched for it yet, or when the
                            // page came from a go-to-response action.
                            page.remote != null && (page.body == null && page.lastRemoteDataAsString == null || page.fromGoToResponseAction)
                        }
                        else {
                            d_2.getPopupFlag(page) == true && page.remote != null && (page.body == null || page.fromGoToResponseAction)
                        }
                        if (opensPage) {
                            // Location pages need coarse permission and location turned on;
                            // otherwise they get an error result through the denied handler.
                            if (page.location == true) {
                                if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && LocationUtils.isLocationEnabled(activity)) {
                                    val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
                                    val callback = LocationCallback(0, activity, page)
                                    fusedLocationClient?.lastLocation?.addOnSuccessListener {
                                        SwitchCallback(callback, 3)(it)
                                    }?.addOnFailureListener {
                                        ResultLogger(3)(it)
                                    }
                                }
                                else {
                                    val deniedHandler = LocationCallback(1, activity, page)
                                    val failureHandler = LocationCallback(2, null, deniedHandler)
                                    val error =
                                        Error("Device location is unsupported in this application")
                                    failureHandler.invoke(LocationResult(error = error))
                                }
                            }
                            else {
                                DeepLinkHandler.handleLocationPage(activity, page, null)
                            }
                        }
                        else {
                            com.bumptech.glide.c.Z(activity, page)
                        }
                    }
                    else -> {
                        // This is also reached with a null page when no lookup matched.
                        DeepLinkHandler.selectMenuItem(activity, page)
                    }
                }
            }
        }
    }
}
