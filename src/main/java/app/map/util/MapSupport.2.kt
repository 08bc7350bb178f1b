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

        var layerRegistry: FormConfig? = null
        /**
         * Matches on both the state marker and the state set id, so an error page from another
         * state set is never returned.
         */
        fun findErrorEntry(stateScopeId: String?): Page? {
            return BravoApp.appConfig?.data?.pageList?.pages?.firstOrNull {
                it.state == "error-scope" && it.stateSetId == stateScopeId
            }
        }

        /**
         * A null forceFetch counts as false. In the preview path the preview data wins, and the
         * app config is searched only when the preview has no style with this id.
         */
        fun findRecord(id: String?, forceFetch: Boolean?): ComponentStyle? {
            return if (DeepLinkHandler.pendingLogin ||
                DeepLinkHandler.eventsDisabled ||
                forceFetch == true
            ) {
                val previewModel = PreviewUtils.getPreviewData()
                var record =
                    previewModel?.data?.componentStyles?.find { it.id == id }
                if (record == null) {
                    record =
                        BravoApp.appConfig?.data?.componentStyles?.find { it.id == id }
                }
                record
            } else {
                BravoApp.componentCache?.get(id)
            }
        }

        fun getFeatureValue(f: Action): String? {
            val value = f.data?.details?.value
            return if (value != null) d_2.toDisplayString(value) else null
        }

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
         * Does nothing for null or invalid ids or for ids already cached. The page name and other
         * fields come from the page found at the URL path of the id.
         */
        fun cacheEntry(playlistSelectionId: String?) {
            if (playlistSelectionId == null) return
            if (!UrlUtils.isValidString(playlistSelectionId)) return
            var e: Page? = BravoApp.entryCache?.get(playlistSelectionId)
            if (e == null) {
                val basePage: Page? =
                    findEntry(UrlUtils.getUrlPath(playlistSelectionId))
                e = Page(
                    playlistSelectionId,
                    findEntry(UrlUtils.getUrlPath(playlistSelectionId))?.name,
                    basePage?.type,
                    playlistSelectionId,
                    basePage?.tags,
                    basePage?.states,
                    basePage?.styleId,
                    basePage?.animation,
                    basePage?.location,
                    basePage?.requires
                )
                val config = PreviewUtils.loadCurrentPreview()
                val localList = config?.data?.pageList?.pages
                localList?.let {
                    // contains() checks equality with the whole new page. In that case the first
                    // page with the same id is removed before the append, so the page moves to the
                    // end of the list.
                    if (it.contains(e)) {
                        val existingPage =
                            it.find { existingPage -> existingPage.id == e.id }
                        existingPage?.let { page -> it.remove(page) }
                        it.add(e)
                    } else {
                        it.add(e)
                    }
                }
                BravoApp.entryCache?.put(playlistSelectionId, e)
            }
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

        fun getPrimaryItem(): Block? {
            // The safe calls guard against null only. An empty page list or body throws
            // IndexOutOfBoundsException.
            return BravoApp.appConfig?.data?.pageList?.allPages?.get(0)?.body?.get(
                0
            )
        }

        fun createFailure(exception: Throwable): WrappedFailure = WrappedFailure(exception)

        fun getSessionId(): String {
            val config = BravoApp.appConfig
            config?.sessionId?.let { return it }
            // Falls back to the app id when the config carries no session id.
            return AppIdentity.getAppId()
        }

        /**
         * As in findRecord, a null forceFetch counts as false. Preview lookups match on font name,
         * and cache lookups match on key.
         */
        fun findLayerByKey(eventId: String?, forceFetch: Boolean?): FontFile? {
            return if (DeepLinkHandler.pendingLogin ||
                DeepLinkHandler.eventsDisabled ||
                forceFetch == true
            ) {
                val previewModel = PreviewUtils.getPreviewData()
                previewModel?.data?.fontFiles?.find { it.name == eventId }
            } else {
                BravoApp.fontCache?.get(eventId)
            }
        }

        fun getFeatureGeometry(f: Action): Callbacks? {
            return f.data?.callbacks
        }

        fun getCurrentEntry(): Page? {
            // Uses the first action with a non-empty target page id. Otherwise it falls back to
            // the first page, which throws when the list is empty.
            return findEntry(getPrimaryItem()?.actions?.find {
                it.targetPageId != null && it.targetPageId != ""
            }?.targetPageId) ?: BravoApp.appConfig?.data?.pageList?.pages?.get(0)
        }

        fun findEntryWithPayload(): Page? {
            return BravoApp.appConfig?.data?.pageList?.pages?.find { it.payload != null }
        }

        fun findEntry(objectId: String?): Page? {
            // In preview-driven states only the preview pages are searched. Otherwise the entry
            // cache is checked first, then allPages from the app config.
            return if (DeepLinkHandler.pendingLogin
                || DeepLinkHandler.eventsDisabled
                || d_2.isSessionDemo()
            ) {
                findEntryFromBase(objectId)
            } else {
                BravoApp.entryCache?.get(objectId) ?: BravoApp.appConfig?.data?.pageList?.allPages?.find({ it.id == objectId })
            }
        }

        fun findEntryByTag(tag: String?): Page? {
            return BravoApp.appConfig?.data?.pageList?.pages?.find {
                d_2.hasTagIgnoreCase(it, tag)
            }
        }

        fun findPaywallEntry(): Page? {
            return BravoApp.appConfig?.data?.pageList?.pages?.find { it.type == "page:paywall" }
        }

        fun findEntryFromBase(pageId: String?): Page? {
            val previewModel = PreviewUtils.getPreviewData()
            return previewModel?.data?.pageList?.pages?.find {
                it.id == pageId
            }
        }

        fun findTaggedEntry(tag: String): Page? {
            val previewModel = PreviewUtils.getPreviewData()
            return previewModel?.data?.pageList?.pages?.find {
                d_2.hasTagIgnoreCase(it, tag)
            }
        }
    abstract fun handleRequest(action: InterstitialAction?): Boolean
    abstract fun applyCallback(cb: MapCallback)

    open fun isEnabled(policy: Policy): Boolean = true

