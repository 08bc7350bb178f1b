package app.map.util

import mapview.MarkerHost
import interstitial.InterstitialAction
import maperror.MapException
import events.ExternalLinkAction
import events.OpenUrlAction
import dynamic.BitmapDescriptorWrapper
import bus.EventHub
import policy.Policy
import form.FormConfig
import result.WrappedFailure
import identity.AppIdentity
import app.page.Action
import app.page.ActionDetails
import app.page.Block
import app.page.Callbacks
import app.page.ComponentStyle
import app.page.FontFile
import app.page.Marker
import app.page.Page
import app.preview.util.PreviewUtils
import app.deeplink.DeepLinkHandler
import callback.MapCallback
import functions.Requirement
import comparison.CompositeRequirement
import marker.MarkerIconSpec
import logging.Logger3
import app.support2.AppUtils
import text.UrlUtils
import camera.CameraFactoryHolder
import tasks.InlineExecutor
import tasks.TaskCompleteListener
import com.tormenix.previewer.BravoApp
import com.bumptech.glide.d_2
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import android.content.res.Resources
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException

        fun getConfigValue(): String? {
            val inDemoMode = d_2.isDemoMode()
            val config = BravoApp.appConfig
            val controlValue = if (inDemoMode) {
                config?.data?.configStrings?.demoValue
            } else {
                config?.data?.configStrings?.value
            }
            return controlValue
        }

        /**
         * Values that are not a WrappedFailure are ignored, including null.
         */
        fun rethrowFailure(`result`: Any?) {
            if (`result` is WrappedFailure) {
                throw `result`.exception
            }
        }

        /**
         * True if any of the three checks holds. Both app ids are compared exactly.
         */
        fun isSpecialUser(): Boolean {
            val config = BravoApp.appConfig
            var result =
                config?.data?.userFlags?.specialUser == true
            result = result || "APP_ID_PLACEHOLDER_1" == AppIdentity.getAppId()
            result = result || "APP_ID_PLACEHOLDER_2" == AppIdentity.getAppId()
            return result
        }

        /**
         * An already-finished task returns at once without suspending. Its exception is checked
         * before cancellation, so a failed task never surfaces as CancellationException.
         */
        suspend fun <T> awaitTask(task: Task<T>): T {

            if (!task.isComplete) {
                return suspendCancellableCoroutine { continuation ->
                    task.addOnCompleteListener(InlineExecutor.instance, TaskCompleteListener(continuation))
                }
            } else {
                val exception = task.exception

                if (exception != null) {
                    throw exception
                } else if (task.isCanceled) {
                    throw CancellationException("Task $task was cancelled normally.")
                } else {
                    @Suppress("UNCHECKED_CAST") return task.result as T
                }
            }
        }

        fun getScaledFontSize(name: String?, fontSizeDp: Float): Float {
            val entry = findEntry(name)
            val styleRecord = findRecord(entry?.styleId, false)
            val sizes = styleRecord?.sizes
            return if (sizes != null) {
                // This value is a ratio, not a width. For example, a width of 1080 with sizes[0] =
                // 360 gives 3.0. An empty sizes list throws here.
                val screenWidth = AppUtils.screenWidth / sizes[0].toFloat()
                val scaleDp = AppUtils.scaleDp(fontSizeDp) * screenWidth /
                        Resources.getSystem().displayMetrics.scaledDensity
                // Results below the requested size keep their fraction, and others are floored.
                // For example, with fontSizeDp 14, 15.7 becomes 15, while 12.3 stays 12.3.
                if (scaleDp < fontSizeDp) {
                    scaleDp
                } else {
                    Math.floor(scaleDp.toDouble()).toFloat()
                }
            } else {
                AppUtils.scaleDp(fontSizeDp)
            }
        }

        fun allOf(vararg requirements: Requirement): CompositeRequirement {
            // Throws IllegalArgumentException when called with no requirements.
            require(requirements.size > 0)
            return CompositeRequirement(requirements, 0)
        }

        fun createFailure(exception: Throwable): WrappedFailure = WrappedFailure(exception)

    abstract fun handleRequest(action: InterstitialAction?): Boolean
    abstract fun applyCallback(cb: MapCallback)

    open fun isEnabled(policy: Policy): Boolean = true

