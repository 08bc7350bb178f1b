/*
 * Packs many unrelated callback, provider and factory implementations into one class. The
 * constructor used, and the kind it stores, decide what payload holds, and each interface method
 * casts payload to the type it needs. Some constructors build the payload themselves: a pattern
 * cache (kind 5), a day-of-month formatter (11), an unmodifiable map copy (16), a thread pool
 * (10), or preferences or manifest metadata read from a Context. Others take it as given. Apart
 * from the constructors, only get and build switch on kind, and the other methods throw
 * ClassCastException when payload has another type.
 */
package app.support3

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import analytics.AnalyticsEvents

import async.Launcher

import cache.LruMap

import callbacks.ResultListener

import checks.Checks

import client.ServiceClient
import client.ServiceStub

import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.internal.base.zac
import com.google.android.gms.tasks.TaskCompletionSource
import com.yalantis.ucrop.UCropActivity

import connector.EventConnector

import cropwidget.RotateListener

import dates.DateFormatter

import events.EventListener
import events.EventTables

import factories.InstanceFactory

import helpers.Helpers

import holder.Holder

import okhttp3.Response

import injection.ComponentValue

import json.EncoderConfig
import json.JsonWriter

import listeners.ValueChangeListener

import loaders.DefaultFactory
import loaders.FetcherFactory
import loaders.Loader
import loaders.LoaderFactory
import loaders.ResourceLoader
import loaders.UriLoader

import logging.Logger


import app.page.Component

import java.io.File
import java.io.IOException
import java.io.StringWriter
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import okhttp3.Call
import okhttp3.Callback

import org.json.JSONObject

import output.Output
import output.OutputFactory
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.google.firebase.inject.Provider
import java.time.format.DateTimeFormatterBuilder


import app.preview.render.ToggleRunnable

import search.QueryChangeJob
import search.SearchState

import settings.Settings
import settings.SettingsTransform

import storage.EventStore


import support.SettingsSupport

import threads.WorkerThreadFactory

import transforms.DefaultTransform

import app.helpers.AppUtils

import wrap.OutputWrapper

/** Shared implementation of many small callbacks; [kind] selects the behaviour and [payload] holds its state. */
class MultiHandler :
    RemoteCall<ServiceClient, TaskCompletionSource<Void>>, ResultListener, javax.inject.Provider<Any?>, SearchView.OnQueryTextListener,
    Callback, OutputFactory, InstanceFactory, ValueChangeListener, Provider<Any?>, RotateListener,
    EventListener, LoaderFactory, FetcherFactory {
    /**
     * Fixed at construction. The Holder and WorkerThreadFactory constructors set their own values,
     * 16 and 10.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped, mutable state whose meaning depends on kind and on which method reads it.
     */
    @JvmField
    var payload: Any? = null

    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Takes a snapshot of holder.value, which must be a HashMap, and wraps it read-only. Later
     * changes to the holder's map are not seen here.
     */
    constructor(holder: Holder) {
        kind = 16
        payload = Collections.unmodifiableMap(HashMap(holder.value as HashMap<Any?, Any?>))
    }

    constructor(
        context: Context,
        kind: Int
    ) {
        this.kind = kind
        when (kind) {
            // Opens the appid SharedPreferences. Any other kind instead loads this app's manifest
            // metadata, falling back to Bundle.EMPTY so that sessionsEnabled never reads null.
            17 -> {
                val prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                payload = prefs

                val iidDir = File(ContextCompat.getNoBackupFilesDir(context), "com.google.android.gms.appid-no-backup")
                // The marker file sits in the no-backup directory, so after a restore from backup
                // it is absent while restored preferences exist. That combination is treated as a
                // restored install, and the preferences are wiped. If createNewFile returns false,
                // the check is skipped.
                if (!iidDir.exists()) {
                    try {
                        if (iidDir.createNewFile()) {
                            val empty = synchronized(this) { prefs.all.isEmpty() }

                            if (!empty) {
                                Log.i("FirebaseMessaging", "App restored, clearing state")
                                // commit writes synchronously, so the cleared state is on disk
                                // before the constructor returns.
                                synchronized(this) { prefs.edit().clear().commit() }
                            }
                        }
                    } catch (e: IOException) {
                        // A failure to create the marker is logged only when DEBUG is loggable for
                        // the tag. The preferences are then left untouched, and the check runs
                        // again on the next construction.
                        when {
                            Log.isLoggable("FirebaseMessaging", Log.DEBUG) -> {
                                Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                            }
                        }
                    }
                }
            }

            else -> {
                val appInfo = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )

                payload = appInfo.metaData ?: Bundle.EMPTY
            }
        }
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                // The cache sits inside a Holder because getPattern locks on that Holder around
                // every access to the map.
                val holder = Holder(1, 0.toByte())
                holder.value = LruMap(134, 0.75f, true)
                payload = holder
            }

            11 -> {
                val locale = Locale.getDefault()
                val defaultFormatter = DateFormatter.DEFAULT
                val builder = DateTimeFormatterBuilder()
                builder.appendPattern("d")
                // The formatter handles only the day of month, in the locale that was default at
                // construction. For example, the 5th of any month formats as "5".
                payload = builder.toFormatter(locale)
            }

            14 -> {}

            23 -> {
                payload = HashMap<Any?, Any?>()
                HashMap<Any?, Any?>()
            }

            // A Glide model cache limited to 500 entries.
            26 -> payload = ModelCache<Any?, Any?>(500L)

            else -> payload = HashSet<Any?>()
        }
    }

    constructor(
        from: WorkerThreadFactory,
    ) {
        kind = 10
        // With a core size of 0 and a SynchronousQueue, no task waits in a queue. Each submission
        // goes to an idle thread or to a new one, with no upper limit, and threads idle for 60
        // seconds end.
        payload = ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            from
        )
    }

    /**
     * Kind 18 returns payload as is, and kind 20 returns a null-checked ComponentValue read from
     * payload. Every other kind builds a new EventStore on each call, from the Context held in a
     * nested MultiHandler's payload.
     */
    override fun get(): Any? {
        return when (kind) {
            18 -> payload
            20 -> {
                val value = (payload as com.google.firebase.messaging.w_2).d as ComponentValue
                Checks.checkNotNull(value)
                value
            }

            else -> {
                val context = (payload as MultiHandler).payload as Context
                val version = EventStore.VERSION

                EventStore(context, version, "com.google.android.datatransport.events")
            }
        }
    }

    /**
     * Kind 27 builds a ResourceLoader over the Resources in payload. Any other kind passes this
     * handler itself to a new UriLoader.
     */
    override fun build(registry: MultiModelLoaderFactory): Loader {
        return when (kind) {
            27 -> {
                val factory = DefaultFactory.INSTANCE
                val resources = payload as Resources
                ResourceLoader(resources, factory)
            }

            else -> UriLoader(this)
        }
    }

    /**
     * When the gesture ends, the image is moved back so that it covers the crop bounds.
     */
    override fun onRotateEnd() {
        (payload as UCropActivity).t.apply {
            setImageToWrapCropBounds(true)
        }
    }

    /**
     * delta is divided by 42 before rotating, and a result of zero leaves the image and the label
     * untouched. The rotation is applied about the centre of the rectangle read from the view.
     */
    override fun onRotate(delta: Float) {
        val view = (payload as UCropActivity).t
        val angle = delta / 42.0f
        val bounds = view.w
        val centerX = bounds.centerX()
        val centerY = bounds.centerY()
        if (angle != 0.0f) {
            val matrix = view.d
            matrix.postRotate(angle, centerX, centerY)
            view.setImageMatrix(matrix)
            val listener = view.n
            if (listener != null) {
                val values = view.c
                matrix.getValues(values)
                // For a pure rotation by θ, values[0] is cos θ and values[1] is −sin θ, so
                // negating atan2 recovers θ. For example, at 30° the call gives atan2(−0.5, 0.866)
                // = −0.5236 rad, which becomes 30.0°.
                val skew = values[1].toDouble()
                matrix.getValues(values)
                // Current rotation of the image matrix in degrees.
                val degrees = (-(Math.atan2(skew, values[0].toDouble()) * 57.29577951308232)).toFloat()
                val label = ((listener as Holder).value as UCropActivity).C
                if (label != null) {
                    label.setText(String.format(Locale.getDefault(), "%.1f\u00b0", degrees))
                }
            }
        }
    }

    override fun onRotateStart() {
        (payload as UCropActivity).t.apply {
            d()
        }
    }

    /**
     * Each call opens a new fetcher for uri over the ContentResolver held in payload.
     */
    override fun buildFetcher(uri: Uri): com.bumptech.glide.load.data.DataFetcher<*> {
        return com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher(payload as ContentResolver, uri)
    }

    /**
     * Delegates to the OutputFactory in payload and wraps the result, passing this handler to the
     * wrapper.
     */
    override fun open(
        index: Int,
        flag: Boolean
    ): Output {
        val output = (payload as OutputFactory).open(index, flag)

        return OutputWrapper(10, this, output)
    }

    override fun onValueChanged(value: Int) {
        payload as model.StateHolder
    }

    override fun onError(message: String?) {}

    /**
     * OkHttp calls onResponse on a background thread, and this hop posts the toggle to the main
     * looper. The toggle therefore runs later on the main thread, not before onSuccess returns.
     */
    override fun onSuccess() {
        val factory = payload as Component

        val mainHandler = Handler(Looper.getMainLooper())

        val toggle =
            ToggleRunnable(factory, 0)

        mainHandler.post(toggle)
    }

    /**
     * Events whose name is not in the connector's set are dropped, and the rest are dispatched
     * under the "events" key. The first 33 entries of the parallel tables are searched by index.
     * For example, if name equals sourceNames[4], then targetNames[4] is sent, and a name with no
     * match is sent unchanged.
     */
    override fun onEvent(origin: String?, name: String?, params: Bundle?, timestamp: Long) {
        val connector = this.payload as EventConnector
        if (!(connector.eventNames as HashSet<*>).contains(name)) {
            return
        }
        val logEventParams = Bundle()
        val registry = AnalyticsEvents.registry
        val sourceNames = EventTables.sourceNames
        val targetNames = EventTables.targetNames

        // Translate the measurement event name to its public name when one is known.
        var firebaseEventName: String? = null
        for (i in 0 until Math.min(33, 33)) {
            if (name == sourceNames[i]) {
                firebaseEventName = targetNames[i]
                break
            }
        }

        logEventParams.putString("events", firebaseEventName ?: name)

        (connector.listener as EventConnector).dispatch(2, logEventParams)
    }

    /**
     * Returning true marks the submit as handled, so SearchView takes no default action.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val searchState = payload as SearchState
        // Launches a QueryChangeJob in the scope held by SearchState and returns at once, so the
        // search runs asynchronously.
        Launcher.launch(searchState.scope, null, null, QueryChangeJob(newText, searchState, null), 3)
        return true
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response, and with it its body, whether the listener calls return or
        // throw.
        response.use { r ->
            val successful = r.isSuccessful
            val listener = payload as ResultListener
            if (!successful) {
                val error = AppUtils.readError(r)

                listener.onError(error)
                Logger.instance.error("Error enabling: %s", error)
            } else {
                listener.onSuccess()
                Logger.instance.debug("Troubleshooting enabled correctly for %s", Helpers.identity())
            }
        }
    }

    /**
     * Serializes content with the encoders configured in payload. finish and flush must run before
     * the StringWriter is read, or buffered output would be missing. On an IOException, whatever
     * was written up to that point is returned.
     */
    fun encode(content: Any?): String {
        val stringWriter = StringWriter()

        try {
            val config = payload as EncoderConfig
            val jsonWriter = JsonWriter(
                stringWriter,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNullValues
            )
            jsonWriter.write(content)
            jsonWriter.finish()
            jsonWriter.writer.flush()
        } catch (e1: IOException) {
        }

        return stringWriter.toString()
    }

    /**
     * Transport failures reach the same listener as HTTP errors, with the exception's message in
     * place of the response's error text.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.instance.error("Error enabling: %s", e.localizedMessage)
        (payload as ResultListener).onError(e.localizedMessage)
    }

    /**
     * Writes the TelemetryData from payload into a parcel obtained from the service stub and
     * passes that parcel back to the stub. The task is then completed with null straight away.
     */
    override fun accept(client: ServiceClient, tcs: TaskCompletionSource<Void>) {
        val service = client.service as ServiceStub
        val parcel = service.zaa()

        zac.zac(
            parcel,
            payload as TelemetryData
        )

        service.zad(1, parcel)

        tcs.setResult(null)
    }

    /**
     * Caches compiled patterns by their source text. The lookup and the insert each lock the
     * Holder, and compilation runs outside the lock. The method requires the payload built by the
     * kind 5 constructor.
     */
    fun getPattern(regex: String): Pattern {
        val holder = payload as Holder
        val cached = synchronized(holder) { (holder.value as LruMap)[regex] }
        var pattern = cached as Pattern?
        if (pattern == null) {
            pattern = Pattern.compile(regex)
            val sameHolder = payload as Holder
            synchronized(sameHolder) { (sameHolder.value as LruMap).put(regex, pattern) }
        }

        return pattern
    }

    /**
     * Returns null when the metadata lacks firebase_sessions_enabled, so callers can tell an unset
     * value from false.
     */
    fun sessionsEnabled(): Boolean? {
        val bundle = payload as Bundle
        if (bundle.containsKey("firebase_sessions_enabled")) {
            return bundle.getBoolean("firebase_sessions_enabled")
        }

        return null
    }

    /**
     * Only settings_version 3 selects a SettingsSupport transform, and any other version logs an
     * error and uses DefaultTransform. Either way, the transform parses json together with the
     * SettingsSupport in payload. A missing settings_version key makes getInt throw JSONException.
     */
    fun parseSettings(json: JSONObject): Settings {
        val settingsJsonTransform: SettingsTransform =
            when (val version = json.getInt("settings_version")) {
                3 ->
                    SettingsSupport(14)

                else -> {
                    Log.e(
                        "FirebaseCrashlytics",
                        "Could not determine SettingsJsonTransform for settings version " +
                                version + ". Using default settings values.",
                        null
                    )
                    DefaultTransform(13)
                }
            }

        return settingsJsonTransform.parse(payload as SettingsSupport, json)
    }

    companion object {
        @Volatile
        @JvmField
        var instance: MultiHandler? = null

        @JvmField
        var fallback: MultiHandler? = null
    }
}
