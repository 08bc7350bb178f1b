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

/**
 * Holds only companion helpers. The abstract members at the bottom are the per-map hooks that
 * subclasses supply.
 */
abstract class MapSupport {

    companion object {
        var featureRegistry: Action? = null
        var layerRegistry: FormConfig? = null
        var pageTags: Array<String>? = null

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

        /**
         * Character.isWhitespace excludes non-breaking spaces such as U+00A0, and isSpaceChar
         * includes them, so checking both accepts either kind.
         */
        fun Char.isSpaceOrWhitespace(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)

        /**
         * Math.max passes NaN through, so one NaN argument makes the result NaN.
         */
        fun maxOf(a: Float, vararg elements: Float): Float {
            var max = a
            elements.forEach {
                max = Math.max(max, it)
            }
            return max
        }

        fun minOf(a: Float, vararg elements: Float): Float {
            var min = a
            elements.forEach {
                min = Math.min(min, it)
            }
            return min
        }

        /**
         * Throws NullPointerException when zoom is null, before any binder call is made.
         */
        fun moveCamera(
            markerHost: MarkerHost, latitude: Double, longitude: Double,
            zoom: Float?
        ) {
            val latLng = LatLng(latitude, longitude)
            val zoomLevel = zoom!!

            try {
                val factory = CameraFactoryHolder.delegate
                com.google.android.gms.common.internal.Preconditions.checkNotNull(
                    factory,
                    "CameraUpdateFactory is not initialized"
                )
                val request = factory.zza()
                com.google.android.gms.internal.maps.zzc.zzd(request, latLng)
                request.writeFloat(zoomLevel)
                // The reply is recycled only after the strong binder has been read out of it,
                // because reading after recycle is not allowed.
                val reply = factory.zzJ(9, request)
                val cameraUpdate = BitmapDescriptorWrapper.asInterface(reply.readStrongBinder())
                reply.recycle()
                com.google.android.gms.common.internal.Preconditions.checkNotNull(cameraUpdate)
                val mapRequest =
                    (markerHost.delegate as com.google.android.gms.internal.maps.zza).zza()
                com.google.android.gms.internal.maps.zzc.zze(mapRequest, cameraUpdate)
                (markerHost.delegate as com.google.android.gms.internal.maps.zza).zzc(4, mapRequest)
            } catch (e: RemoteException) {
                // Binder failures reach callers as MapException and never as RemoteException.
                throw MapException(e)
            }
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
         * Math.round(double) returns a Long, so out-of-range values are clamped before toInt,
         * which would otherwise wrap. For example, 3.0e9 becomes Int.MAX_VALUE. Halves round up,
         * so -2.5 becomes -2.
         */
        fun roundDoubleToInt(value: Double): Int {
            if (java.lang.Double.isNaN(value)) throw java.lang.IllegalArgumentException("Cannot round NaN value.")
            return when {
                value > Int.MAX_VALUE -> Int.MAX_VALUE
                value < Int.MIN_VALUE -> Int.MIN_VALUE
                else -> Math.round(value).toInt()
            }
        }

        fun roundFloatToInt(value: Float): Int {
            if (java.lang.Float.isNaN(value)) throw java.lang.IllegalArgumentException("Cannot round NaN value.")
            // Math.round(float) already saturates at the Int bounds, so no clamp is needed here.
            return Math.round(value)
        }

        fun roundDoubleToLong(value: Double): Long {
            if (java.lang.Double.isNaN(value)) throw java.lang.IllegalArgumentException("Cannot round NaN value.")
            return Math.round(value)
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
         * An external or fallback URL takes precedence over text. If neither URL nor text is
         * present, nothing is posted.
         */
        fun postMarkerEvent(entity: Marker) {
            val properties = entity.properties
            if (properties?.externalUrl != null || properties?.fallbackUrl != null) {
                EventHub.getDefault().post(
                    ExternalLinkAction(
                        properties?.externalUrl,
                        properties?.fallbackUrl
                    )
                )
            } else {
                properties?.text?.let {
                    EventHub.getDefault().post(
                        OpenUrlAction(
                            it,
                            null,
                            false
                        )
                    )
                }
            }
        }

        /**
         * When bundle is null, parcel=true writes a zero-size header so the field is still
         * present. parcel=false leaves the field out entirely. The other null-aware writers below
         * follow the same rule.
         */
        fun Parcel.writeBundle(p: Int, bundle: Bundle?, parcel: Boolean) {
            if (bundle == null) {
                if (parcel) {
                    writeHeaderPrefix(this, p, 0)
                }
                return
            }
            val start = writeHeaderStart(p, this)
            writeBundle(bundle)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeByteArray(p: Int, bs: ByteArray?, parcel: Boolean) {
            if (bs == null) {
                if (parcel) {
                    writeHeaderPrefix(this, p, 0)
                }
                return
            }
            val start = writeHeaderStart(p, this)
            writeByteArray(bs)
            writeHeaderEnd(start, this)
        }

        /**
         * A null value writes nothing at all. Fixed-size values pack their byte count, 8 here,
         * into the header and need no length slot.
         */
        fun Parcel.writeDouble(p: Int, value: Double?) {
            if (value == null) {
                return
            }
            writeHeaderPrefix(this, p, 8)
            writeDouble(value)
        }

        fun Parcel.writeFloat(p: Int, value: Float?) {
            if (value == null) {
                return
            }
            writeHeaderPrefix(this, p, 4)
            writeFloat(value)
        }

        fun Parcel.writeBinder(fromCache: Int, obj: IBinder?) {
            if (obj == null) return
            val start = writeHeaderStart(fromCache, this)
            writeStrongBinder(obj)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeIntArray(p: Int, iss: IntArray?, parcel: Boolean) {
            if (iss == null) {
                if (parcel) {
                    writeHeaderPrefix(this, p, 0)
                }
                return
            }
            val start = writeHeaderStart(p, this)
            writeIntArray(iss)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeInteger(p: Int, value: Int?) {
            if (value == null) {
                return
            }
            writeHeaderPrefix(this, p, 4)
            writeInt(value)
        }

        fun Parcel.writeLong(p: Int, value: Long?) {
            if (value == null) {
                return
            }
            writeHeaderPrefix(this, p, 8)
            writeLong(value)
        }

        fun Parcel.writeParcelable(
            p: Int, parcelable: Parcelable?, i: Int,
            parcel: Boolean
        ) {
            if (parcelable == null) {
                if (parcel) {
                    writeHeaderPrefix(this, p, 0)
                }
                return
            }
            val start = writeHeaderStart(p, this)
            parcelable.writeToParcel(this, i)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeString(p: Int, str: String?, parcel: Boolean) {
            if (str == null) {
                if (parcel) {
                    writeHeaderPrefix(this, p, 0)
                }
                return
            }
            val start = writeHeaderStart(p, this)
            writeString(str)
            writeHeaderEnd(start, this)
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

        fun Parcel.writeStringList(p: Int, list: List<String>?) {
            if (list == null) {
                return
            }
            val start = writeHeaderStart(p, this)
            writeStringList(list)
            writeHeaderEnd(start, this)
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

        fun Parcel.writeParcelableArray(
            p: Int, value: Array<out Parcelable?>?,
            parcelableFlags: Int
        ) {
            if (value == null) {
                return
            }
            val start = writeHeaderStart(p, this)
            val N = value.size
            writeInt(N)
            // Each element is prefixed with 0 for null. For non-null elements, the 1 is a
            // placeholder that is rewritten below with the element's byte length.
            for (item in value) {
                if (item == null) {
                    writeInt(0)
                } else {
                    val pos = dataPosition()
                    writeInt(1)
                    val startPos = dataPosition()
                    item.writeToParcel(this, parcelableFlags)
                    val endPos = dataPosition()
                    // Seeks back to overwrite the placeholder, then returns to endPos so the next
                    // element is appended after this one.
                    setDataPosition(pos)
                    writeInt(endPos - startPos)
                    setDataPosition(endPos)
                }
            }
            writeHeaderEnd(start, this)
        }

        fun buildMarkerOptions(
            markerEntity: Marker,
            latLng: LatLng
        ):
                MarkerIconSpec {
            val markerIconSpec = MarkerIconSpec()
            // Anchor (0.5, 1.0) puts the bottom centre of the icon on the position. Info anchor
            // (0.5, 0.0) puts the info window at the top centre.
            markerIconSpec.anchorX = 0.5f
            markerIconSpec.anchorY = 1.0f
            markerIconSpec.isFlat = true
            markerIconSpec.isDraggable = false
            markerIconSpec.rotation = 0.0f
            markerIconSpec.infoAnchorX = 0.5f
            markerIconSpec.infoAnchorY = 0.0f
            markerIconSpec.alpha = 1.0f
            markerIconSpec.zIndex = 0
            markerIconSpec.position = latLng
            // Title is left unset when the marker has none.
            markerEntity.properties?.title?.let {
                markerIconSpec.title = it
            }
            return markerIconSpec
        }

        fun Parcel.writeParcelableList(p: Int, list: List<Parcelable?>?, parcel: Boolean) {
            if (list == null) {
                if (parcel) {
                    writeHeaderPrefix(this, p, 0)
                }
                return
            }
            val start = writeHeaderStart(p, this)
            val N = list.size
            writeInt(N)
            for (item in list) {
                if (item == null) {
                    writeInt(0)
                } else {
                    val pos = dataPosition()
                    writeInt(1)
                    val startPos = dataPosition()
                    item.writeToParcel(this, 0)
                    val endPos = dataPosition()
                    setDataPosition(pos)
                    writeInt(endPos - startPos)
                    setDataPosition(endPos)
                }
            }
            writeHeaderEnd(start, this)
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

        // Writes the field header with a length placeholder and returns where the payload starts.
        fun writeHeaderStart(p: Int, parcel: Parcel): Int {
            // Setting the upper 16 bits to 0xFFFF marks a header whose length comes in the
            // following int, not packed into the header itself.
            parcel.writeInt(p or -0x10000)
            parcel.writeInt(0)
            return parcel.dataPosition()
        }

        /**
         * 2..36 is the same range as Character.MIN_RADIX..Character.MAX_RADIX.
         */
        fun Int.checkRadix() {
            if (this !in 2..36) {
                throw IllegalArgumentException("radix $this was not in valid range ${2..36}")
            }
        }

        // Fills in the payload length left open by writeHeaderStart.
        fun writeHeaderEnd(p: Int, parcel: Parcel) {
            val i1 = parcel.dataPosition()
            // p - 4 is the zero placeholder written just before the payload start.
            parcel.setDataPosition(p - 4)
            parcel.writeInt(i1 - p)
            parcel.setDataPosition(i1)
        }

        fun allOf(vararg requirements: Requirement): CompositeRequirement {
            // Throws IllegalArgumentException when called with no requirements.
            require(requirements.size > 0)
            return CompositeRequirement(requirements, 0)
        }

        /**
         * The field id goes in the low 16 bits and the size in the high 16. For example, p = 3 and
         * s = 8 give 0x00080003.
         */
        fun writeHeaderPrefix(parcel: Parcel, p: Int, s: Int) {
            parcel.writeInt(p or (s shl 16))
        }

        /**
         * The same reference, including two nulls, compares as 0. Otherwise null sorts before any
         * non-null value.
         */
        fun Comparable<Any>?.compareNullable(v: Comparable<Any>?): Int {
            if (this === v) return 0
            if (this == null) return -1
            if (v == null) return 1
            return compareTo(v)
        }

        fun getPrimaryItem(): Block? {
            // The safe calls guard against null only. An empty page list or body throws
            // IndexOutOfBoundsException.
            return BravoApp.appConfig?.data?.pageList?.allPages?.get(0)?.body?.get(
                0
            )
        }

        fun createFailure(exception: Throwable): WrappedFailure = WrappedFailure(exception)

        fun moveCameraToFeature(details: ActionDetails, markerHost: MarkerHost) {
            val coords = details.coordinates
            // Values are read as [longitude, latitude]: index 1 is latitude and index 0 is
            // longitude.
            if (coords?.values != null && coords.values?.size == 2) {
                val lat = coords.values?.get(1)?.toFloat()?.toDouble() ?: 0.0
                val lng = coords.values?.get(0)?.toFloat()?.toDouble() ?: 0.0
                moveCamera(
                    markerHost,
                    lat,
                    lng,
                    AppUtils.getFontSizeOrDefault(details)
                )
            }
        }

        /**
         * Two nulls are equal. A single null is never equal to a non-null value.
         */
        fun equalsNullable(a: Any?, b: Any?): Boolean =
            a === b || a != null && a == b

        fun Char.charsMatch(c1: Char, ignoreCase: Boolean): Boolean {
            if (c1 == this) return true
            if (!ignoreCase) return false
            val toUpperCase = Character.toUpperCase(c1)
            val toUpperCase0 = Character.toUpperCase(this)
            // A second comparison in lower case catches characters whose upper-case forms differ
            // but whose lower-case forms agree.
            return toUpperCase == toUpperCase0 ||
                    Character.toLowerCase(toUpperCase) == Character.toLowerCase(toUpperCase0)
        }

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

        fun getLatLng(e: Marker): LatLng? {
            // Coordinates are [longitude, latitude], the same order as in moveCameraToFeature. Any
            // other shape is logged and returns null.
            if (e?.geometry?.coordinates != null && e?.geometry?.coordinates?.size == 2) {
                return LatLng(
                    e?.geometry?.coordinates?.get(1)?.toFloat()?.toDouble() ?: 0.0,
                    e?.geometry?.coordinates?.get(0)?.toFloat()?.toDouble() ?: 0.0
                )
            }
            Logger3.tree.error("getLatLong is not arriving as array of two values")
            return null
        }

        fun getLatLngKey(e: Marker): String {
            val latLng = getLatLng(e)
            val properties = e?.properties
            val id = properties?.text
            // A missing position or text appears as "null" in the key. For example, a marker with
            // no coordinates gives "null:<text>".
            return "$latLng:$id"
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
    }

    abstract fun handleAction(str: String?)
    abstract fun handleRequest(action: InterstitialAction?): Boolean
    abstract fun applyCallback(cb: MapCallback)

    open fun isEnabled(policy: Policy): Boolean = true
}
