/*
 * Bundles many unrelated deferred jobs into one Runnable. The kind value picks a branch in run(),
 * and that branch casts target and argument to the types it expects, so a task paired with the
 * wrong inputs fails only when it runs. Most branches forward to one call on another class. Kind 9
 * turns a NavigateAction into a page and routes it through paywall, scope, modal and location
 * checks. Kind 18 executes an Auth0 request and posts its outcome back as a new DispatchTask of
 * kind 19 or 20; kind 2 releases a CountDownLatch after its upload attempt.
 */
package app.fragments

import android.Manifest
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.SQLException
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.action.NavigateAction
import app.bravo.util.BravoUtils
import app.deeplink.DeepLinkHandler
import app.deeplink.LocationResultHandler
import app.location.LocationUtils
import app.map.util.MapSupport
import app.page.Page
import pagecache.ComponentValidator
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.recycler.ContainerAdapter
import com.auth0.android.provider.AuthenticationActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.metrics.AppStartTrace
import com.journeyapps.barcodescanner.camera.CameraParametersCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import app.deeplink.LocationCallback
import app.location.LocationResult
import data.DataUtils
import logging.Logger3
import app.preview.util.AppHelpers
import timber.log.Timber
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.TransportRuntime
import com.auth0.android.Auth0Exception
import com.auth0.android.callback.Callback
import design.vitaminak.myfirst150wordslite.R
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

/**
 * Runs one of several deferred tasks, chosen by [kind]; [target] and [argument] are its inputs.
 */
class DispatchTask(val kind:Int, val target:Any?, val argument:Any?) : Runnable {
    /**
     * Builds a kind 10 task, with the payment form as target and the activity as argument.
     */
    constructor (paymentForm: k4.a_2?, activity: BravoActivity, note:String):this(10, paymentForm, activity) {}
    /**
     * Builds a kind 25 task with the violation as target and the name as argument, which is the
     * order kind 25 reads them in.
     */
    constructor (name: String, violation:  Violation):this(25, violation, name) {}

    /**
     * No branch checks its inputs before casting, so a mismatched kind throws ClassCastException
     * here, on whichever thread runs the task.
     */
    override fun run() {
        when (this.kind) {
            0 -> { val fragment = this.target as BravoFragment
                // A paused fragment skips the location request; argument is only logged, but it
                // must still be a String for the cast.
                if (!fragment.paused) {
                    Timber.d(">>>>>>>>> INTERVALS calling after %s seconds", this.argument as String)
                    fragment.requestLocation(showError = true)
                }
            }
            1 -> { val content = this.target as View
                val pager = this.argument as ViewPager2
                try {
                    // Measures the page with its current width fixed and its height unbounded
                    // (UNSPECIFIED, so the 0 size is ignored) before the adapter's height is read.
                    content.measure(View.MeasureSpec.makeMeasureSpec(content.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    val recyclerView = content.findViewById<RecyclerView>(R.id.recyclerView)
                    val pagerParams = pager.layoutParams
                    // A page without a list (a web page) keeps the pager's height.
                    val adapter = recyclerView?.getAdapter()
                    if (adapter != null) {
                        // Only a ContainerAdapter sets a height.
                        if (adapter is ContainerAdapter) {
                            val newHeight = adapter.calculateHeight()
                            Logger3.debug("TABS -> Updating height to %s", newHeight.toString())
                            pagerParams.height = newHeight
                        }
                    }
                    // The params are assigned back even when the height did not change; setting
                    // layoutParams makes the pager request a new layout.
                    pager.layoutParams = pagerParams
                } catch (e: IllegalArgumentException) {
                    // Only an IllegalArgumentException from measuring or sizing is caught; it is
                    // logged and the pager keeps its previous height.
                    Logger3.error("FlexboxLayoutManager.layoutFlexLineMainAxisHorizontal crash: %s", e.localizedMessage)
                }
            }
            2 ->  { val queue = this.target as G2.ReportQueue
                // An SQLException from the upload is swallowed so that the latch below is still
                // counted down and a thread waiting on it is released.
                try {
                    val transport = queue.transport
                    // The event's context is raised to HIGHEST priority before the uploader is
                    // asked to log it.
                    val transportContext = (transport.transportContext as TransportContext).withPriority(Priority.HIGHEST)
                    TransportRuntime.getInstance().uploader.logAndUpdateState(transportContext, 1)
                } catch (e:SQLException) {
                }
                (this.argument as CountDownLatch).countDown()
            }
            // The receiver is read from the holder's value when the task runs and is handed the
            // list.
            3 ->  { (((this.target as J5.ListReceiverHolder).receiver.value as J5.ListReceiver).receive(this.argument as ArrayList<*>)) }
            // Kinds 4 to 8 each forward one player event to the matching static sender on
            // YouTubePlayerBridge.
            4 ->  { YouTubePlayerBridge.sendPlaybackQualityChange(this.target as YouTubePlayerBridge, this.argument as PlayerConstants.PlaybackQuality) }
            5 ->  { YouTubePlayerBridge.sendPlaybackRateChange(this.target as YouTubePlayerBridge, this.argument as PlayerConstants.PlaybackRate) }
            6 ->  { YouTubePlayerBridge.sendVideoId(this.target as YouTubePlayerBridge, this.argument as String) }
            7 ->  { YouTubePlayerBridge.sendError(this.target as YouTubePlayerBridge, this.argument as PlayerConstants.PlayerError) }
            8 ->  { YouTubePlayerBridge.sendStateChange(this.target as YouTubePlayerBridge, this.argument as PlayerConstants.PlayerState) }
            10 ->  { val paymentForm = (this.target as k4.a_2?)
                // A null form skips only this call; the activity still submits
                // MapSupport.formConfig.
                paymentForm?.getPaymentMethodCreateParams()
                val formConfig = MapSupport.formConfig
                val activity = this.argument as BravoActivity
                activity.submitForm(formConfig, true)
            }
            9 ->  { val action = this.target as NavigateAction
                // The pageId goes to cacheEntry before any lookup, even when it is null or fails
                // the check below.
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
                // Each navigation overwrites these three flags on the found page, and a null flag
                // on the action counts as false. A flag set by an earlier navigation is therefore
                // cleared when this action leaves it null.
                page?.fromGoToResponseAction = action.fromGoToResponseAction ?: false
                page?.fromDeepLink = action.fromDeepLink ?: false
                page?.fromRemoteActionOrForm = action.fromRemoteActionOrForm ?: false
                val activity = this.argument as BravoActivity
                // Branch order sets precedence: a locked page goes to the paywall before scopes
                // are checked, and a modal page is reached only once both checks pass.
                when {
                    page != null && ComponentValidator.isLocked(page.requires) -> {
                        val denied = MapSupport.findPaywallEntry()
                        // With no paywall entry a notice is shown and no navigation happens.
                        if (denied != null) {
                            DeepLinkHandler.selectMenuItem(activity, denied)
                        }
                        else {
                            app.preview.util.AppSupport.showNotice(activity, R.string.paywall_denied_access)
                        }
                    }
                    // page can still be null here when both lookups above failed.
                    DeepLinkHandler.lacksRequiredScope(page) -> {
                        // The error page is looked up by the page's stateSetId first, then by the
                        // scopes-error tag, and only then does the code fall back to a notice.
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
                                app.preview.util.AppSupport.showNotice(activity, R.string.role_denied_access)
                            }
                        }
                    }
                    page != null && AppHelpers.isModal(page) -> {
                        // Remote pages without a usable body, or reached from a go-to-response action, open here
                        val opensPage = if (AppHelpers.getModalFlag(page) == true || page.fromPush) {
                            // This opens only with a remote, and then either when a body is
                            // missing and no response was fetched for it yet, or when the
                            // page came from a go-to-response action.
                            page.remote != null && (page.body == null && page.lastRemoteDataAsString == null || page.fromGoToResponseAction)
                        }
                        else {
                            // The popup path does not check lastRemoteDataAsString. With popup
                            // flag true, remote set and body null, the result is true even when a
                            // response was fetched before.
                            AppHelpers.getPopupFlag(page) == true && page.remote != null && (page.body == null || page.fromGoToResponseAction)
                        }
                        if (opensPage) {
                            if (page.location == true) {
                                // Both coarse location permission and enabled device location are
                                // required; otherwise the page gets an error result instead of a
                                // location.
                                if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && LocationUtils.isLocationEnabled(activity)) {
                                    val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
                                    val callback = LocationCallback(0, activity, page)
                                    // The last known location reaches the kind 0 LocationCallback
                                    // through SwitchCallback; a failed lookup goes to ResultLogger
                                    // instead.
                                    fusedLocationClient?.lastLocation?.addOnSuccessListener {
                                        SwitchCallback(callback, 3)(it)
                                    }?.addOnFailureListener {
                                        ResultLogger(3)(it)
                                    }
                                }
                                else {
                                    val deniedHandler = LocationCallback(1, activity, page)
                                    // The kind 2 handler wraps the kind 1 handler, gets a null
                                    // activity, and is invoked with a LocationResult that holds
                                    // only the error.
                                    val failureHandler = LocationCallback(2, null, deniedHandler)
                                    val error =
                                        Error("Device location is unsupported in this application")
                                    failureHandler.invoke(LocationResult(error = error))
                                }
                            }
                            else {
                                // A page whose location is not true opens with a null location.
                                DeepLinkHandler.handleLocationPage(activity, page, null)
                            }
                        }
                        else {
                            // Modal pages that fail the open checks above go through openPage.
                            app.preview.util.AppSupport.openPage(activity, page)
                        }
                    }
                    else -> {
                        // page may still be null here if lacksRequiredScope returned false for it.
                        DeepLinkHandler.selectMenuItem(activity, page)
                    }
                }
            }
            11 ->  { val activity = (this.target as w1.KindTask).target as AuthenticationActivity
                // The !! throws NullPointerException when no manager instance exists, and the
                // activity is then not finished.
                a0.WebAuthProvider.managerInstance!!.resume(this.argument as X.AuthorizeResult)
                activity.finish()
            }
            // Kinds 12 to 17 each pass target and argument straight to one static helper on the
            // named class.
            12 ->  { TrustedWebActivityServiceConnectionPool.a(this.target as TrustedWebActivityServiceConnectionPool, this.argument as Uri) }
            13 ->  { ResourcesCompat.FontCallback.notifyFontRetrieved(this.target as ResourcesCompat.FontCallback, this.argument as Typeface) }
            14 ->  { DispatchQueue.enqueue(this.target as DispatchQueue, this.argument as Runnable) }
            15 ->  { ProfileInstallerInitializer.a(this.target as ProfileInstallerInitializer, this.argument as Context?) }
            16 ->  { MultiInstanceInvalidationClient.notifyTablesChanged(this.target as MultiInstanceInvalidationClient, this.argument as Array<String>) }
            17 ->  { TransactionExecutor.runThenScheduleNext(this.target as Runnable, this.argument as TransactionExecutor) }
            18 ->  { val request = (this.target as F2.BaseRequest)
                val threadSwitcher = request.threadSwitcher as com.auth0.android.request.internal.CommonThreadSwitcher
                val callback = this.argument as Callback<Any?, Auth0Exception>
                // The request runs on this thread, and its result or Auth0Exception error is posted through
                // threadSwitcher as a kind 19 or 20 task. Other exceptions escape run().
                try {
                    val result = request.execute()
                    val task = DispatchTask(19, callback, result)
                    threadSwitcher.mainThread(task)
                } catch (error: Auth0Exception) {
                    val task = DispatchTask(20, callback, error)
                    threadSwitcher.mainThread(task)
                }
            }
            // Kinds 19 and 20 are posted by kind 18. The generic casts are unchecked, so only the
            // Callback type itself is verified at run time.
            19 ->  { (this.target as Callback<Any?, Auth0Exception>).onSuccess(this.argument) }
            20 ->  { (this.target as Callback<Any?, Auth0Exception>).onFailure((this.argument as Auth0Exception)) }
            21 ->  { val intent = (this.argument as Intent)
                com.google.firebase.messaging.l_2.a(intent)
            }
            22 ->  { val completionSource = (this.argument) as TaskCompletionSource<Any?>
                val service = this.target as com.google.firebase.messaging.q_2
                try {
                    // Any Exception from a() fails the task instead of escaping run(); an Error
                    // still propagates.
                    completionSource.setResult(service.a())
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
            }
            23 ->  { CameraInstance.changeCameraParameters((this.target as CameraInstance), (this.argument) as CameraParametersCallback) }
            24 ->  { FragmentStrictMode.a((this.target) as FragmentStrictMode.Policy, (this.argument) as Violation) }
            25 ->  { FragmentStrictMode.b((this.argument) as String, (this.target as Violation)) }
            26 ->  { val context = this.argument as Context?
                val cacheManager = this.target as h3.DeviceCacheManager
                // sharedPref is set at most once here. A null context leaves it null, so a later
                // kind 26 task with a context can still fill it.
                if (cacheManager.sharedPref == null && context != null) {
                    cacheManager.sharedPref = context.getSharedPreferences("FirebasePerfSharedPrefs", Context.MODE_PRIVATE)
                }
            }
            // Passing false tells the scheduler that the job does not need to be rescheduled.
            27 ->  { (this.target as JobInfoSchedulerService).jobFinished(this.argument as JobParameters, false)
            }
            28 ->  { val trace = this.target as AppStartTrace
                val metric = (this.argument as r3.y_2).g() as r3.B_2
                trace.b.c(metric, r3.i_2.FOREGROUND_BACKGROUND)
            }
            else ->  { val transportManager = this.target as p3.f
                // Every kind without its own case, including 29 and above or any negative value,
                // runs this branch, so target must then be a p3.f.
                val pendingEvent = this.argument as p3.b_2
                transportManager.d(pendingEvent.a, pendingEvent.b)
            }
        }
    }
}
