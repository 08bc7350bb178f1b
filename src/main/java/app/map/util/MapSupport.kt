/*
 * Holds shared helpers for the map screen and the page model. One set binds a map component to a
 * map view: its markers are decoded from the component's value and added once the map is ready,
 * and a marker tap is turned into an event on the default EventBus. A second set writes fields to
 * a Parcel under tagged headers. Each field starts with a header built by writeHeaderPrefix or by
 * the writeHeaderStart/writeHeaderEnd pair, and each pair must wrap exactly one payload. A third
 * set looks up pages, styles and fonts, reading either the current preview or the loaded app
 * config, depending on DeepLinkHandler flags and the forceFetch argument.
 */
package app.map.util

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MarkerOptions
import errors.MapException
import app.action.NavigateAction
import app.action.OpenUrlAction
import org.greenrobot.eventbus.EventBus
import app.page.Action
import app.page.Component
import app.page.ActionDetails
import app.page.Marker
import app.page.MarkerSerializer
import app.view.RoundedMapView
import delegate.PendingAction
import logging.Logger3
import services.AppServices
import com.google.android.gms.maps.model.LatLng
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import kotlinx.serialization.builtins.ListSerializer
import app.maps.MapFragmentHost
import app.page.JsonValueSerializer
import app.form.FormConfig
import identity.AppIdentity
import app.page.Block
import app.page.Callbacks
import app.page.ComponentStyle
import app.page.FontFile
import app.page.Page
import app.page.Remote
import app.preview.util.loadCurrentPreview
import app.deeplink.DeepLinkHandler
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import app.preview.util.AppHelpers
import util.CommonUtils
import interstitial.InterstitialAction
import policy.Policy
import result.WrappedFailure
import app.page.AppConfig
import app.page.AppData
import app.page.UserFlags
import callback.MapCallback
import functions.Requirement
import comparison.CompositeRequirement
import tasks.InlineExecutor
import tasks.TaskCompleteListener
import com.google.android.gms.tasks.Task
import android.content.res.Resources
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException

abstract class MapSupport {

    companion object {
        var featureRegistry: Action? = null
        var pageTags: Array<String>? = null

        /**
         * isWhitespace leaves out no-break spaces such as U+00A0 and isSpaceChar includes them, so
         * checking both accepts either kind.
         */
        fun Char.isSpaceOrWhitespace(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)

        /**
         * Folds the varargs with Math.max, so a NaN anywhere gives NaN, and a call with only a
         * returns a. minOf below works the same way with Math.min.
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
         * Callers must pass a non-null zoom, because it is unwrapped with !!. moveCameraToFeature
         * always supplies one.
         */
        fun moveCamera(
            map: GoogleMap, latitude: Double, longitude: Double,
            zoom: Float?
        ) {
            val latLng = LatLng(latitude, longitude)
            val zoomLevel = zoom!!

            try {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
            } catch (e: RemoteException) {
                throw MapException(e)
            }
        }

        /**
         * Values beyond the Int range are clamped before rounding, so 3.0e9 gives Int.MAX_VALUE
         * rather than a wrapped value. In range, Math.round rounds halves up: 2.5 gives 3 and -2.5
         * gives -2.
         */
        fun roundDoubleToInt(value: Double): Int {
            if (java.lang.Double.isNaN(value)) throw java.lang.IllegalArgumentException("Cannot round NaN value.")
            return when {
                value > Int.MAX_VALUE -> Int.MAX_VALUE
                value < Int.MIN_VALUE -> Int.MIN_VALUE
                else -> Math.round(value).toInt()
            }
        }

        /**
         * Math.round on a float already saturates at the Int bounds, so only NaN needs a check
         * here.
         */
        fun roundFloatToInt(value: Float): Int {
            if (java.lang.Float.isNaN(value)) throw java.lang.IllegalArgumentException("Cannot round NaN value.")
            return Math.round(value)
        }

        /**
         * Math.round on a double saturates at the Long bounds and rounds halves up, as above.
         */
        fun roundDoubleToLong(value: Double): Long {
            if (java.lang.Double.isNaN(value)) throw java.lang.IllegalArgumentException("Cannot round NaN value.")
            return Math.round(value)
        }

        /**
         * Any URL in the properties wins: a NavigateAction carries both URLs, and either one may
         * be null. Otherwise the text is posted as an OpenUrlAction. With no URL and no text, or
         * no properties at all, nothing is posted.
         */
        fun postMarkerEvent(entity: Marker) {
            val properties = entity.properties
            if (properties?.externalUrl != null || properties?.fallbackUrl != null) {
                EventBus.getDefault().post(
                    NavigateAction(
                        properties?.externalUrl,
                        properties?.fallbackUrl
                    )
                )
            } else {
                properties?.text?.let {
                    EventBus.getDefault().post(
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
         * When bundle is null, writeNull=true writes a zero-size header so the field is still
         * present. writeNull=false leaves the field out entirely. The other null-aware writers below
         * follow the same rule.
         */
        fun Parcel.writeBundle(id: Int, bundle: Bundle?, writeNull: Boolean) {
            if (bundle == null) {
                if (writeNull) {
                    writeHeaderPrefix(this, id, 0)
                }
                return
            }
            val start = writeHeaderStart(id, this)
            writeBundle(bundle)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeByteArray(id: Int, value: ByteArray?, writeNull: Boolean) {
            if (value == null) {
                if (writeNull) {
                    writeHeaderPrefix(this, id, 0)
                }
                return
            }
            val start = writeHeaderStart(id, this)
            writeByteArray(value)
            writeHeaderEnd(start, this)
        }

        /**
         * Fixed-size fields put their byte count directly into the prefix: 8 bytes for double and
         * long, 4 for float and int. A null value writes nothing, and there is no writeNull
         * option.
         */
        fun Parcel.writeDouble(id: Int, value: Double?) {
            if (value == null) {
                return
            }
            writeHeaderPrefix(this, id, 8)
            writeDouble(value)
        }

        fun Parcel.writeFloat(id: Int, value: Float?) {
            if (value == null) {
                return
            }
            writeHeaderPrefix(this, id, 4)
            writeFloat(value)
        }

        /**
         * A null binder is left out entirely, as with the other writers that take no writeNull
         * flag.
         */
        fun Parcel.writeBinder(id: Int, obj: IBinder?) {
            if (obj == null) return
            val start = writeHeaderStart(id, this)
            writeStrongBinder(obj)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeIntArray(id: Int, value: IntArray?, writeNull: Boolean) {
            if (value == null) {
                if (writeNull) {
                    writeHeaderPrefix(this, id, 0)
                }
                return
            }
            val start = writeHeaderStart(id, this)
            writeIntArray(value)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeInteger(id: Int, value: Int?) {
            if (value == null) {
                return
            }
            writeHeaderPrefix(this, id, 4)
            writeInt(value)
        }

        fun Parcel.writeLong(id: Int, value: Long?) {
            if (value == null) {
                return
            }
            writeHeaderPrefix(this, id, 8)
            writeLong(value)
        }

        fun Parcel.writeParcelable(
            id: Int, parcelable: Parcelable?, parcelableFlags: Int,
            writeNull: Boolean
        ) {
            if (parcelable == null) {
                if (writeNull) {
                    writeHeaderPrefix(this, id, 0)
                }
                return
            }
            val start = writeHeaderStart(id, this)
            parcelable.writeToParcel(this, parcelableFlags)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeString(id: Int, str: String?, writeNull: Boolean) {
            if (str == null) {
                if (writeNull) {
                    writeHeaderPrefix(this, id, 0)
                }
                return
            }
            val start = writeHeaderStart(id, this)
            writeString(str)
            writeHeaderEnd(start, this)
        }

        fun Parcel.writeStringList(id: Int, list: List<String>?) {
            if (list == null) {
                return
            }
            val start = writeHeaderStart(id, this)
            writeStringList(list)
            writeHeaderEnd(start, this)
        }

        /**
         * The payload is the element count, then one int per element, followed by that element's
         * bytes. A null element writes 0 and nothing after it.
         */
        fun Parcel.writeParcelableArray(
            id: Int, value: Array<out Parcelable?>?,
            parcelableFlags: Int
        ) {
            if (value == null) {
                return
            }
            val start = writeHeaderStart(id, this)
            val count = value.size
            writeInt(count)
            for (item in value) {
                if (item == null) {
                    writeInt(0)
                } else {
                    // The 1 written next is a placeholder. After the item is written, the code
                    // goes back to it and overwrites it with the item's byte length. For example,
                    // an item that writes 16 bytes leaves 16 in front of its data.
                    val pos = dataPosition()
                    writeInt(1)
                    val startPos = dataPosition()
                    item.writeToParcel(this, parcelableFlags)
                    val endPos = dataPosition()
                    setDataPosition(pos)
                    writeInt(endPos - startPos)
                    setDataPosition(endPos)
                }
            }
            writeHeaderEnd(start, this)
        }

        /**
         * The anchor (0.5, 1) places the bottom centre of the icon on the position, and the info
         * window opens over the icon's top centre. The title is set only when the marker's
         * properties have one.
         */
        @JvmStatic
        fun buildMarkerOptions(
            markerEntity: Marker,
            latLng: LatLng
        ):
                MarkerOptions {
            val markerOptions = MarkerOptions()
            markerOptions.anchor(0.5f, 1.0f)
            markerOptions.flat(true)
            markerOptions.draggable(false)
            markerOptions.rotation(0.0f)
            markerOptions.infoWindowAnchor(0.5f, 0.0f)
            markerOptions.alpha(1.0f)
            markerOptions.zIndex(0f)
            markerOptions.position(latLng)
            markerEntity.properties?.title?.let {
                markerOptions.title(it)
            }
            return markerOptions
        }

        /**
         * This is the same per-element layout as writeParcelableArray, but items are always
         * written with flags 0.
         */
        fun Parcel.writeParcelableList(id: Int, list: List<Parcelable?>?, writeNull: Boolean) {
            if (list == null) {
                if (writeNull) {
                    writeHeaderPrefix(this, id, 0)
                }
                return
            }
            val start = writeHeaderStart(id, this)
            val count = list.size
            writeInt(count)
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

        // Writes the field header with a length placeholder and returns where the payload starts.
        fun writeHeaderStart(id: Int, parcel: Parcel): Int {
            // OR-ing with -0x10000 sets the high 16 bits to all ones. This marks that the size
            // follows in its own int instead of being packed into the prefix. For example, id 5
            // gives 0xFFFF0005, followed by a 0 that writeHeaderEnd later replaces.
            parcel.writeInt(id or -0x10000)
            parcel.writeInt(0)
            return parcel.dataPosition()
        }

        /**
         * Character.MIN_RADIX is 2 and MAX_RADIX is 36, so 16 passes and 1 or 37 throws
         * IllegalArgumentException.
         */
        fun Int.checkRadix() {
            if (this !in Character.MIN_RADIX..Character.MAX_RADIX) {
                throw IllegalArgumentException("radix $this was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
            }
        }

        // Fills in the payload length left open by writeHeaderStart.
        fun writeHeaderEnd(start: Int, parcel: Parcel) {
            // For example, if the payload starts at 8 and ends at 20, the int at 4 becomes 12 and
            // the position returns to 20, so the next field follows directly.
            val end = parcel.dataPosition()
            // start - 4 is the zero placeholder written just before the payload start.
            parcel.setDataPosition(start - 4)
            parcel.writeInt(end - start)
            parcel.setDataPosition(end)
        }

        /**
         * The field id goes in the low 16 bits and the size in the high 16. For example, id = 3 and
         * size = 8 give 0x00080003.
         */
        fun writeHeaderPrefix(parcel: Parcel, id: Int, size: Int) {
            parcel.writeInt(id or (size shl 16))
        }

        /**
         * Null sorts before any value, and two nulls or the same instance compare as 0 without
         * calling compareTo.
         */
        fun Comparable<Any>?.compareNullable(v: Comparable<Any>?): Int {
            if (this === v) return 0
            if (this == null) return -1
            if (v == null) return 1
            return compareTo(v)
        }

        fun moveCameraToFeature(details: ActionDetails, map: GoogleMap) {
            val lat = details.latitude
            val lng = details.longitude
            // Without a zoom the camera shows the city around the point.
            if (lat != null && lng != null) {
                moveCamera(
                    map,
                    lat,
                    lng,
                    details.zoom ?: 12f
                )
            }
        }

        /**
         * Two nulls count as equal. A null is never equal to a non-null value.
         */
        fun equalsNullable(a: Any?, b: Any?): Boolean =
            a === b || a != null && a == b

        fun Char.charsMatch(other: Char, ignoreCase: Boolean): Boolean {
            if (other == this) return true
            if (!ignoreCase) return false
            val upperOther = Character.toUpperCase(other)
            val upperThis = Character.toUpperCase(this)
            // A second check on the lowercase forms catches characters whose uppercase forms
            // differ even though they match when lowercased.
            return upperOther == upperThis ||
                    Character.toLowerCase(upperOther) == Character.toLowerCase(upperThis)
        }

        /**
         * GeoJSON order is [lng, lat], so index 1 becomes the latitude. For example, [13.4, 52.5]
         * gives LatLng(52.5, 13.4). Each value passes through Float, so precision is cut to float.
         * A null element becomes 0.0, and any size other than 2 logs and returns null.
         */
        fun getLatLng(marker: Marker): LatLng? {
            if (marker?.geometry?.coordinates != null && marker?.geometry?.coordinates?.size == 2) {
                return LatLng(
                    marker?.geometry?.coordinates?.get(1)?.toFloat()?.toDouble() ?: 0.0,
                    marker?.geometry?.coordinates?.get(0)?.toFloat()?.toDouble() ?: 0.0
                )
            }
            Logger3.tree.error("getLatLong is not arriving as array of two values")
            return null
        }

        /**
         * Null parts appear as the text "null". A marker with no usable coordinates and text A
         * gives "null:A", so markers with the same position and text share a key.
         */
        @JvmStatic
        fun getLatLngKey(marker: Marker): String {
            val latLng = getLatLng(marker)
            val properties = marker?.properties
            val id = properties?.text
            return "$latLng:$id"
        }

        /**
         * Shows a map component in [view]: its markers (GeoJSON features, coordinates [lng,lat], in its value)
         * and its camera at its details' latitude, longitude and zoom. A marker tap posts the marker's event.
         */
        fun bindMap(view: RoundedMapView, component: Component) {
            // The raw value is re-encoded to a JSON element and then decoded as a list of markers.
            // A value that does not fit the marker shape throws there, and a null value gives no
            // markers.
            val features = component.value?.let { AppServices.json().encodeToJsonElement(JsonValueSerializer, it) }
            val markers = features?.let { AppServices.json().decodeFromJsonElement(ListSerializer(MarkerSerializer), it) }.orEmpty()
            // The listener is queued before initialize, so it is in place when the map becomes
            // ready. Markers without valid coordinates are skipped, and each added map marker
            // carries its model marker as its tag.
            view.gestures.pendingListeners.add(OnMapReadyCallback { map ->
                component.details?.let { moveCameraToFeature(it, map) }
                markers.forEach { marker -> getLatLng(marker)?.let { map.addMarker(buildMarkerOptions(marker, it))?.tag = marker } }
                // The tag cast relies on every marker added above having a model tag. Returning
                // true consumes the tap, so the map's default camera move and info window do not
                // happen.
                map.setOnMarkerClickListener { postMarkerEvent(it.tag as Marker); true }
            })
            // The pending action reports state 1 and creates the map through its lifecycle
            // delegate with the saved state.
            view.gestures.initialize(null, object : PendingAction {
                override fun state() = 1
                override fun run() = view.gestures.lifecycleDelegate.onCreate(view.gestures.savedState)
            })
            // If initialize has left no lifecycle delegate, the map cannot be shown, and the
            // Google Play error is shown in the view instead.
            if (view.gestures.lifecycleDelegate == null) MapFragmentHost.showGooglePlayError(view)
        }


        var layerRegistry: FormConfig? = null
        /** The form of the page on top (BravoActivity.getFormConfig), which a card checkout sends (DispatchTask 10). */
        val formConfig: FormConfig? get() = (BravoApp.currentActivity?.get() as? BravoActivity)?.let { BravoActivity.getFormConfig(it) }
        /**
         * A null stateScopeId matches only pages whose stateSetId is also null. The first matching
         * page is returned.
         */
        fun findErrorEntry(stateScopeId: String?): Page? {
            return BravoApp.appConfig?.appData?.pageList?.pages?.firstOrNull {
                it.state == "error-scope" && it.stateSetId == stateScopeId
            }
        }

        /**
         * In preview states, or when a fetch is forced, the preview's styles are searched first
         * and the app config's styles are the fallback. Otherwise only the app config is searched,
         * and a null forceFetch counts as false.
         */
        fun findStyle(id: String?, forceFetch: Boolean?): ComponentStyle? {
            return if (DeepLinkHandler.pendingLogin ||
                DeepLinkHandler.eventsDisabled ||
                forceFetch == true
            ) {
                val previewModel = loadCurrentPreview()
                var style =
                    previewModel.appData?.componentStyles?.find { it.id == id }
                if (style == null) {
                    style =
                        BravoApp.appConfig?.appData?.componentStyles?.find { it.id == id }
                }
                style
            } else {
                BravoApp.appConfig?.appData?.componentStyles?.find { it.id == id }
            }
        }

        /**
         * This returns null when the action has no data, no details or no value. Otherwise the
         * value goes through AppHelpers.toDisplayString.
         */
        fun getActionValue(action: Action): String? {
            val value = action.data?.details?.value
            return if (value != null) AppHelpers.toDisplayString(value) else null
        }

        /**
         * Does nothing for null or non-URL ids or for ids already cached. The page name and other
         * fields come from the page found at the URL path of the id; the page is fetched from the id.
         */
        fun cacheEntry(pageUrl: String?) {
            if (pageUrl == null) return
            if (!pageUrl.startsWith("http")) return
            // Checking the cache first means each URL builds its page at most once. Later calls
            // return early.
            var entry: Page? = BravoApp.entryCache.get(pageUrl)
            if (entry == null) {
                val basePage: Page? =
                    findEntry(CommonUtils.nodeIdFromUrl(pageUrl))
                // The new page takes the URL as its id and as its remote address. Its other fields
                // are copied from the page found by node id, and all of them are null when no such
                // page exists.
                entry = Page(
                    pageUrl,
                    basePage?.name,
                    basePage?.type,
                    remote = Remote(url = pageUrl),
                    tags = basePage?.tags,
                    states = basePage?.states,
                    styleId = basePage?.styleId,
                    animation = basePage?.animation,
                    location = basePage?.location,
                    requires = basePage?.requires
                )
                val config = loadCurrentPreview()
                val localList = config.appData?.pageList?.pages as? MutableList<Page>
                localList?.let {
                    // contains uses Page equality. If an equal page is present, the page with the
                    // same id is removed and the new one is added at the end. The list is changed
                    // only when the preview's page list is a MutableList.
                    if (it.contains(entry)) {
                        val existingPage =
                            it.find { existingPage -> existingPage.id == entry.id }
                        existingPage?.let { page -> it.remove(page) }
                        it.add(entry)
                    } else {
                        it.add(entry)
                    }
                }
                // The page is cached even when the preview list could not be updated, so findEntry
                // can still find it by URL outside preview states.
                BravoApp.entryCache.put(pageUrl, entry)
            }
        }

        fun getPrimaryItem(): Block? {
            // An empty page list or body has no primary item.
            return BravoApp.appConfig?.appData?.pageList?.pages?.getOrNull(0)?.body?.getOrNull(
                0
            )
        }

        fun getLoadedAppId(): String {
            val config = BravoApp.appConfig
            config?.appId?.let { return it }
            // Falls back to the build id when the config carries no app id.
            return AppIdentity.getAppId()
        }

        /**
         * As in findStyle, a null forceFetch counts as false. Preview lookups match on font name,
         * and the others on the loaded app's fonts.
         */
        fun findFontFile(name: String?, forceFetch: Boolean?): FontFile? {
            return if (DeepLinkHandler.pendingLogin ||
                DeepLinkHandler.eventsDisabled ||
                forceFetch == true
            ) {
                val previewModel = loadCurrentPreview()
                previewModel.appData?.fontFiles?.find { it.name == name }
            } else {
                BravoApp.appConfig?.appData?.fontFiles?.find { it.name == name }
            }
        }

        fun getCallbacks(action: Action): Callbacks? {
            return action.data?.callbacks
        }

        fun getCurrentEntry(): Page? {
            // Uses the first component with a non-empty target page id. Otherwise it falls back to
            // the first page (none when the list is empty).
            return findEntry(getPrimaryItem()?.components?.find {
                it.href != null && it.href != ""
            }?.href) ?: BravoApp.appConfig?.appData?.pageList?.pages?.getOrNull(0)
        }

        /**
         * This returns the first page that has any intro set.
         */
        fun findIntroEntry(): Page? {
            return BravoApp.appConfig?.appData?.pageList?.pages?.find { it.intro != null }
        }

        fun findEntry(objectId: String?): Page? {
            // In preview-driven states only the preview pages are searched. Otherwise the entry
            // cache is checked first, then the pages of the app config.
            return if (DeepLinkHandler.pendingLogin
                || DeepLinkHandler.eventsDisabled
                || AppHelpers.isSessionDemo()
            ) {
                findEntryFromBase(objectId)
            } else {
                BravoApp.entryCache.get(objectId) ?: BravoApp.appConfig?.appData?.pageList?.pages?.find({ it.id == objectId })
            }
        }

        /**
         * A null tag matches no page. Tags are compared ignoring case.
         */
        fun findEntryByTag(tag: String?): Page? {
            return BravoApp.appConfig?.appData?.pageList?.pages?.find {
                tag != null && AppHelpers.hasTagIgnoreCase(it, tag)
            }
        }

        /**
         * This returns the first page of type "page:paywall".
         */
        fun findPaywallEntry(): Page? {
            return BravoApp.appConfig?.appData?.pageList?.pages?.find { it.type == "page:paywall" }
        }

        /**
         * Only the preview model is searched here, never the entry cache or the app config.
         */
        fun findEntryFromBase(pageId: String?): Page? {
            val previewModel = loadCurrentPreview()
            return previewModel.appData?.pageList?.pages?.find {
                it.id == pageId
            }
        }

        fun findTaggedEntry(tag: String): Page? {
            val previewModel = loadCurrentPreview()
            return previewModel.appData?.pageList?.pages?.find {
                AppHelpers.hasTagIgnoreCase(it, tag)
            }
        }


        /**
         * In demo mode the demo value is read instead of the normal value. There is no fallback
         * between the two.
         */
        fun getConfigValue(): String? {
            val inDemoMode = AppHelpers.isDemoMode()
            val config = BravoApp.appConfig
            val controlValue = if (inDemoMode) {
                config?.data?.configStrings?.demoValue
            } else {
                config?.data?.configStrings?.value
            }
            return controlValue
        }

        /**
         * This pairs with createFailure: a WrappedFailure result has its exception thrown, and any
         * other value, including null, passes through.
         */
        fun rethrowFailure(result: Any?) {
            if (result is WrappedFailure) {
                throw result.exception
            }
        }

        /**
         * The config flag counts only when it is exactly true. Otherwise the result depends on the
         * build's app id matching one of the two listed ids.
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
         * An unfinished task suspends until its completion listener resumes the continuation. A
         * finished task is read at once.
         */
        suspend fun <T> awaitTask(task: Task<T>): T {

            if (!task.isComplete) {
                return suspendCancellableCoroutine { continuation ->
                    task.addOnCompleteListener(InlineExecutor.instance, TaskCompleteListener(continuation))
                }
            } else {
                // An exception is checked before cancellation, so a failed task throws its own
                // exception.
                val exception = task.exception

                if (exception != null) {
                    throw exception
                } else if (task.isCanceled) {
                    // This is java.util.concurrent.CancellationException, which kotlinx.coroutines
                    // treats as its own cancellation type, so the caller's coroutine sees a
                    // cancellation rather than a failure.
                    throw CancellationException("Task $task was cancelled normally.")
                } else {
                    @Suppress("UNCHECKED_CAST") return task.result as T
                }
            }
        }

        /**
         * This needs a style with at least one size, because sizes[0] is used as the divisor.
         * Without a style or sizes, the plain scaled size is returned.
         */
        fun getScaledFontSize(name: String?, fontSizeDp: Float): Float {
            val entry = findEntry(name)
            val style = findStyle(entry?.styleId, false)
            val sizes = style?.sizes
            return if (sizes != null) {
                val screenWidth = app.support2.screenWidth / sizes[0].toFloat()
                val scaleDp = app.support2.scaleDp(fontSizeDp) * screenWidth /
                        Resources.getSystem().displayMetrics.scaledDensity
                // A result below the requested size is kept exact. A larger result is floored, so
                // 17.8 becomes 17.
                if (scaleDp < fontSizeDp) {
                    scaleDp
                } else {
                    Math.floor(scaleDp.toDouble()).toFloat()
                }
            } else {
                app.support2.scaleDp(fontSizeDp)
            }
        }

        /**
         * Passing no requirements throws IllegalArgumentException from require.
         */
        fun allOf(vararg requirements: Requirement): CompositeRequirement {
            require(requirements.size > 0)
            return CompositeRequirement(requirements, 0)
        }

        fun createFailure(exception: Throwable): WrappedFailure = WrappedFailure(exception)
    }

    abstract fun handleRequest(action: InterstitialAction?): Boolean
    abstract fun applyCallback(cb: MapCallback)

    /**
     * Subclasses that do not override this report every policy as enabled.
     */
    open fun isEnabled(policy: Policy): Boolean = true
    abstract fun handleAction(str: String?)
}

// The model's names for what the lookups read: the app config's data, a style's design size. It
// carries no config strings and no special-user flag.
private val AppConfig.data: AppData? get() = appData
private val ComponentStyle.sizes: List<Float>? get() = originalSize
private val AppData.configStrings: ConfigStrings? get() = null
private val UserFlags.specialUser: Boolean? get() = null
/**
 * Holds the normal and demo control values that getConfigValue chooses between.
 */
private class ConfigStrings(val value: String?, val demoValue: String?)
