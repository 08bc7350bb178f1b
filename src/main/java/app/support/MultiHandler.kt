/*
 * Gives one class many callback, factory and helper roles, and picks the role by the integer kind
 * set at construction together with the untyped target. Each method casts target to the type its
 * role needs, so an instance works only with the methods that match what its constructor stored,
 * and any other call fails at that cast. Constructors either store a given object or build one: a
 * month-label array, a settings URL, a big-endian byte window, a one-count latch or a pattern
 * cache. The roles include login result handling, Glide loader and fetcher creation, Gson instance
 * creation, input-mask parsing, Crashlytics settings and crash handling, and task listeners that
 * release a latch. The companion builds Crashlytics request headers and report parameters.
 */
package app.support

import android.content.ContentResolver
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.content.res.Resources
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.webkit.SslErrorHandler
import app.maps.MapFragmentHost
import auth.AuthFlowManager
import auth.IdToken
import auth.IdTokenDecodeError
import auth.IdTokenMissingError
import authcallback.AuthErrorCallback
import com.auth0.android.Auth0
import com.auth0.android.Auth0Exception
import calendar.MonthEntry
import calendarui.LabelFormatter
import callbacks.TaggedCallback
import checks.Checks
import com.auth0.android.result.Credentials
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.StreamAssetPathFetcher
import com.bumptech.glide.load.data.StreamLocalUriFetcher
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.google.android.gms.dynamic.LifecycleDelegate
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.w_2
import com.google.android.datatransport.Encoding
import com.google.android.datatransport.Event
import com.google.android.datatransport.TransportFactory
import com.google.firebase.inject.Provider
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import common.CharRule
import common.SettingsSource
import delegate.PendingAction
import flow.AbortingCollector
import flowinternal.AbortFlowError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import graph.NodeEntry
import httpclient.HttpResponse
import imageload.LoadListener
import imageload.LoadResult
import jsonbind.TreeAdapter
import jsonreflect.InstanceFactory
import loading.LoadState
import logging.Logger
import mask.AlphanumericRule
import mask.DigitRule
import mask.LetterRule
import mask.LiteralSlot
import mask.OptionalAlphanumericRule
import mask.OptionalDigitRule
import mask.OptionalLetterRule
import mask.OptionalSlot
import mask.RequiredSlot
import mask.TerminalSlot
import mask.ValueSlot
import maskapi.MaskSlot
import maskerrors.InvalidMaskError
import messagingdeps.MessagingDependency
import modelload.AssetFetcherSource
import modelload.AssetOrResourceLoader
import modelload.Loader
import modelload.LoaderFactory
import modelload.UriFetcherSource
import modelload.UriSchemeLoader
import net.AuthApiError
import net.RequestBundle
import phone.PatternCache
import phonemeta.NumberDesc
import requests.RequestFactory
import session.SessionEvent
import ssl.SslErrorChoice
import transportimpl.DefaultTransportFactory
import zoom.ZoomAttacher
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.PublicKey
import java.util.ConcurrentModificationException
import java.util.EnumSet
import java.util.NoSuchElementException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import logging.canLog
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

class MultiHandler : InstanceFactory, LabelFormatter, SslErrorChoice, Provider<Any?>, Flow<Any?>,
    LoaderFactory, AssetFetcherSource, UriFetcherSource, AuthErrorCallback,
    OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, javax.inject.Provider<Any?> {

    /**
     * Only onSuccess and buildLoader branch on kind. The other methods rely on target alone.
     */
    val kind: Int
    /**
     * Mutable so compareAndSet can swap it. Every other method only reads it.
     */
    var target: Any? = null

    /**
     * Leaves target null. Methods that cast it to a non-null type fail until it is assigned.
     */
    constructor(kind: Int, secure: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 8 needs at least 12 labels, one per month, because formatLabel indexes by month minus
     * one. A null or shorter array throws before target is set.
     */
    constructor(labels: Array<CharSequence?>?) {
        kind = 8
        if (labels == null) {
            throw IllegalArgumentException("Label array cannot be null")
        } else if (labels.size < 12) {
            throw IllegalArgumentException("Label array is too short")
        } else {
            this.target = labels
        }
    }

    /**
     * Kind 26 gets a latch of count 1, which onSuccess, onFailure and onCanceled count down. Any
     * other kind gets a PatternCache of size 5 for matchesPattern.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            26 -> target = CountDownLatch(1)
            else -> target = PatternCache(5)
        }
    }

    /**
     * Kind 5 keeps the URL as target, and parseSettingsResponse names it in its log messages. The
     * source argument is not kept.
     */
    constructor(url: String?, source: RequestFactory?) {
        kind = 5
        if (url == null) {
            throw IllegalArgumentException("url must not be null.")
        } else {
            target = url
        }
    }

    /**
     * Kind 25 reads the caller's array through the buffer, since wrap does not copy it. The limit
     * caps what readShortAt may reach: with 10 bytes and limit 6, only bytes 0 to 5 are readable.
     */
    constructor(bytes: ByteArray, limit: Int) {
        kind = 25
        val order = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN)
        // Buffer.limit is declared to return Buffer, so the result is cast back to ByteBuffer.
        target = (order as Buffer).limit(limit) as ByteBuffer
    }

    /**
     * Every error reaches manager.callback.onFailure. The "Unauthorized" code also logs a PKCE
     * setup hint first.
     */
    override fun onResult(result: Auth0Exception) {
        val data = result as AuthApiError
        val isUnauthorized = "Unauthorized" == data.getCode()
        val manager = target as AuthFlowManager
        if (isUnauthorized) {
            // The client id comes from the Auth0 account that apiClient builds for this manager.
            val message = "Unable to complete authentication with PKCE. PKCE support can be enabled by setting Application Type to 'Native' and Token Endpoint Authentication Method to 'None' for this app at 'https://manage.auth0.com/#/applications/" + (manager.apiClient.primary as Auth0).clientId + "/settings'."
            Log.e("d", message)
        }
        manager.callback.onFailure(data)
    }

    /**
     * Target must be the SslErrorHandler of the pending WebView error. proceed2 is the other
     * choice.
     */
    override fun cancel2() {
        (target as SslErrorHandler).cancel()
    }

    /**
     * Kind 20 reads assets from an AssetManager and supplies this as the asset fetcher source.
     * Kind 21 wraps Resources around a factory-built Uri-to-AssetFileDescriptor loader. Every
     * other kind gets a UriSchemeLoader, whose fetchers need a ContentResolver target.
     */
    override fun buildLoader(factory: MultiModelLoaderFactory): Loader {
        when (kind) {
            20 -> return AssetOrResourceLoader(target as AssetManager?, this@MultiHandler)
            21 -> {
                val loader = factory.build(Uri::class.java, AssetFileDescriptor::class.java)
                return AssetOrResourceLoader(target as Resources?, loader)
            }
        }
        return UriSchemeLoader(this@MultiHandler)
    }

    // Collection ends quietly when the nested collector aborts with this call's own marker.
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // A fresh marker per call, so an abort thrown by a different collect call is not swallowed
        // here.
        val owner = Any()
        // A mutable int starting at 0, shared with the wrapping collector for the whole
        // collection.
        val counter = kotlin.jvm.internal.Ref.IntRef()
        try {
            val upstream = target as Flow<Any?>
            upstream.collect(AbortingCollector(counter, collector, owner))
        } catch (e: AbortFlowError) {
            // An abort from any other owner is rethrown, so the collection that raised it still
            // stops.
            if (e.owner !== owner) {
                throw e
            }
        }
    }

    override fun proceed2() {
        (target as SslErrorHandler).proceed()
    }

    /**
     * The month runs 1 to 12 and maps to indexes 0 to 11. For month 3 of year Y the result is
     * labels[2] + " " + Y.
     */
    override fun formatLabel(entry: MonthEntry): CharSequence {
        val clip = entry.yearMonth.month - 1
        return (target as Array<CharSequence?>).let {
            SpannableStringBuilder().append(it[clip]).append(" ").append("${entry.yearMonth.year}")
        }
    }

    /**
     * Serves both Provider interfaces and returns target's b field cast to MessagingDependency.
     */
    override fun get(): Any? {
        val payload = (target as w_2).b as MessagingDependency?
        Checks.checkNotNull(payload)
        return payload
    }

    /**
     * Used by the UriSchemeLoader that buildLoader returns by default. Target must be a
     * ContentResolver.
     */
    override fun createUriFetcher(uri: Uri): DataFetcher<*> {
        return StreamLocalUriFetcher(target as ContentResolver?, uri)
    }

    /**
     * Ignores target and builds the fetcher from the arguments alone.
     */
    override fun createAssetFetcher(assetManager: AssetManager, assetPath: String): DataFetcher<*> {
        return StreamAssetPathFetcher(assetManager, assetPath)
    }

    /**
     * The comparison is by identity, not equals. A null expect matches only a null target, and on
     * a mismatch target is left unchanged.
     */
    fun compareAndSet(expect: NodeEntry?, update: NodeEntry?) {
        if (target as NodeEntry? !== expect) {
            throw ConcurrentModificationException()
        }
        target = update
    }

    /**
     * Target must be a parameterized type whose first argument is a Class, such as EnumSet<Color>,
     * which yields an empty set of Color. A raw EnumSet, or a type variable or wildcard argument,
     * throws JsonIOException.
     */
    override fun createEmptyEnumSet(): Any {
        val type: Type = target as Type
        if (type !is ParameterizedType) {
            throw JsonIOException("Invalid EnumSet type: " + type.toString())
        }
        val typeArg = type.actualTypeArguments[0]
        if (typeArg !is Class<*>) {
            throw JsonIOException("Invalid EnumSet type: " + type.toString())
        }
        // The element type is erased at runtime; the cast only satisfies the enum bound.
        @Suppress("UNCHECKED_CAST")
        return EnumSet.noneOf(typeArg as Class<TimeUnit>)
    }

    // Builds the slot chain of an input mask: [] required/optional chars, {} kept literals, \ escapes.
    fun parsePattern(pattern: String, inBrackets: Boolean, inBraces: Boolean, previous: Char?): MaskSlot {
        // An empty rest ends the chain with a TerminalSlot. Each call consumes one character, so
        // the recursion depth equals the pattern length.
        if (pattern.length == 0) {
            return TerminalSlot(null)
        }
        if (pattern.length == 0) {
            throw NoSuchElementException("Char sequence is empty.")
        }
        // previous is the character consumed just before this one. A backslash there makes the
        // bracket and brace checks below fall through, so the head becomes an ordinary slot.
        val head = pattern[0]
        // Opening a group only switches mode and emits no slot of its own.
        if (head == '[') {
            if (previous == null || '\\' != previous) {
                return parsePattern(pattern.drop(1), true, false, head)
            }
        } else if (head == '{') {
            if (previous == null || '\\' != previous) {
                return parsePattern(pattern.drop(1), false, true, head)
            }
        } else if (head == ']') {
            if (previous == null || '\\' != previous) {
                return parsePattern(pattern.drop(1), false, false, head)
            }
        } else if (head == '}') {
            if (previous == null || '\\' != previous) {
                return parsePattern(pattern.drop(1), false, false, head)
            }
        } else if (head == '\\' && (previous == null || '\\' != previous)) {
            return parsePattern(pattern.drop(1), inBrackets, inBraces, head)
        }
        // Inside brackets, 0, A and _ make required digit, letter and alphanumeric slots, and 9, a
        // and - make optional ones. For example, "+[00]" gives a literal '+', two required digits
        // and a terminal slot.
        if (inBrackets) {
            if (head == '0') {
                val d = parsePattern(pattern.drop(1), true, false, head)
                return RequiredSlot(d, DigitRule())
            }
            if (head == 'A') {
                val d = parsePattern(pattern.drop(1), true, false, head)
                return RequiredSlot(d, LetterRule())
            }
            if (head == '_') {
                val d = parsePattern(pattern.drop(1), true, false, head)
                return RequiredSlot(d, AlphanumericRule())
            }
            val allowedTest = target as List<*>
            // The ellipsis repeats the rule of the character before it and returns a slot with no
            // next slot, so anything after it is dropped. "[0…]" ends in a digit slot, and "[…]"
            // uses alphanumeric.
            if (head == '\u2026') {
                val rule: CharRule
                if (previous == '0' || previous == '9') {
                    rule = DigitRule()
                } else if (previous == 'A' || previous == 'a') {
                    rule = LetterRule()
                } else if (previous == '_' || previous == '-') {
                    rule = AlphanumericRule()
                } else if (previous == '\u2026') {
                    rule = AlphanumericRule()
                } else if (previous == '[') {
                    rule = AlphanumericRule()
                } else {
                    val iterator = allowedTest.iterator()
                    if (iterator.hasNext()) {
                        iterator.next()!!.javaClass
                        throw ClassCastException()
                    }
                    throw InvalidMaskError()
                }
                return RequiredSlot(rule)
            }
            if (head == '9') {
                val d = parsePattern(pattern.drop(1), true, false, head)
                return OptionalSlot(d, OptionalDigitRule())
            }
            if (head == 'a') {
                val d = parsePattern(pattern.drop(1), true, false, head)
                return OptionalSlot(d, OptionalLetterRule())
            }
            if (head == '-') {
                val d = parsePattern(pattern.drop(1), true, false, head)
                return OptionalSlot(d, OptionalAlphanumericRule())
            }
            // Any other character inside brackets throws. With an empty target list the exception
            // is InvalidMaskError.
            val instance = allowedTest.iterator()
            if (instance.hasNext()) {
                instance.next()!!.javaClass
                throw ClassCastException()
            }
            throw InvalidMaskError()
        }
        // Inside braces each character, even a mask letter, becomes a ValueSlot holding it as is.
        if (inBraces) {
            val d = parsePattern(pattern.drop(1), false, true, head)
            return ValueSlot(d, head)
        }
        val d = parsePattern(pattern.drop(1), false, false, head)
        return LiteralSlot(d, head)
    }

    /**
     * Converts an already-parsed JSON tree with the adapter's mapper instead of reading text.
     */
    fun deserialize(element: JsonElement, type: Type): Any? {
        val adapter = target as TreeAdapter
        return adapter.mapper.fromJson(element, type)
    }

    /**
     * The latch has a count of 1, so whichever of success, failure or cancel comes first releases
     * every waiter. The result and the exception are not kept.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(exception: Exception) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Kind 11 checks the login credentials. Every other kind only counts the latch down.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            11 -> {
                val credentials = result as Credentials
                val idToken = credentials.idToken
                val manager = target as AuthFlowManager
                val callback = manager.callback
                // TextUtils.isEmpty treats both null and "" as a missing token.
                if (TextUtils.isEmpty(idToken)) {
                    callback.onFailure(IdTokenMissingError("ID token is required but missing"))
                } else {
                    val jwt: IdToken
                    try {
                        // A token that cannot be decoded is reported once, and the key lookup is
                        // skipped.
                        jwt = IdToken(idToken)
                    } catch (ex: Exception) {
                        callback.onFailure(IdTokenDecodeError("ID token could not be decoded", ex))
                        return
                    }
                    val domainUrl = manager.domainUrl
                    // toHttpUrl throws IllegalArgumentException when the domain is not a valid
                    // http or https URL.
                    val keysUrlBuilder = domainUrl.toHttpUrl().newBuilder()
                    // Keys are fetched from the account domain's /.well-known/jwks.json and read
                    // by key id.
                    keysUrlBuilder.addPathSegment(".well-known")
                    keysUrlBuilder.addPathSegment("jwks.json")
                    val keysUrl = keysUrlBuilder.build()
                    val keysRequest = Request.Builder().url(keysUrl).build()
                    val keyId = jwt.keyId
                    val keyCallback = manager.KeysCallback(jwt, keyId, credentials)
                    // The key request runs on the client's executor, so this returns before the
                    // keys arrive. Validation continues in the callback, which is given the key id.
                    manager.client.newCall(keysRequest).enqueue(keyCallback)
                }
            }
            else -> (target as CountDownLatch).countDown()
        }
    }

    /**
     * Reads two big-endian bytes at an absolute index and leaves the position unchanged. With
     * limit 6, index 4 reads bytes 4 and 5, while index 5 leaves 1 byte and returns -1.
     */
    fun readShortAt(index: Int): Short {
        val buffer = target as ByteBuffer
        if (buffer.remaining() - index < 2) return -1
        return buffer.getShort(index)
    }

    /**
     * Statuses 200 to 203 count as success. Every other status, or a body that is not a JSON
     * object, yields null after logging.
     */
    fun parseSettingsResponse(response: HttpResponse): JSONObject? {
        val statusCode = response.code
        val logger = Logger.instance
        logger.debug("Settings response code was: $statusCode")
        val endpoint = target as String
        val isSuccess = statusCode == HttpURLConnection.HTTP_OK ||
                statusCode == HttpURLConnection.HTTP_CREATED ||
                statusCode == HttpURLConnection.HTTP_ACCEPTED ||
                statusCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE

        if (isSuccess) {
            val responseBody = response.body
            try {
                return JSONObject(responseBody)
            } catch (ex: Exception) {
                logger.error("Failed to parse settings JSON from $endpoint", ex)
                logger.error("Settings response $responseBody", null)
            }
        } else {
            val errorMsg = "Settings request failed; (status: $statusCode) from $endpoint"
            // The error goes straight to Log.e under the Crashlytics tag, but only when the logger
            // allows error level.
            if (logger.canLog(Log.ERROR)) {
                Log.e("FirebaseCrashlytics", errorMsg, null)
            }
        }
        return null
    }

    /**
     * Target must be a Provider of a DefaultTransportFactory. The event is sent as JSON through an
     * EventTransformer of kind 26, and the method returns once the event is scheduled.
     */
    fun sendSessionEvent(message: SessionEvent) {
        val transportFactory = (target as Provider<*>).get() as TransportFactory
        val encoding = Encoding.of("json")
        val transformer = EventTransformer(this@MultiHandler, 26)

        (transportFactory as DefaultTransportFactory).getTransport("FIREBASE_APPQUALITY_SESSION", encoding, transformer)
            .schedule(Event.ofData(message), TaggedCallback(16))
    }

    /**
     * Compiled patterns come from the cache, so repeated patterns are not recompiled. The whole
     * input must match: for the pattern \d{3}, "1234" passes lookingAt but fails matches and
     * returns false.
     */
    fun matchesPattern(input: CharSequence, data: NumberDesc): Boolean {
        val patternString = data.pattern
        if (patternString.isEmpty()) return false
        val matcher = (target as PatternCache).patternFor(patternString).matcher(input)
        var matches = false
        if (matcher.lookingAt()) {
            matches = matcher.matches()
        }
        return matches
    }

    /**
     * The result is stored before any listener is notified, so each listener sees it. Clearing the
     * list afterwards keeps a later call from notifying the same listeners again.
     */
    fun setCallback(result: LoadResult) {
        val state = target as LoadState
        state.result = result
        val iterator = state.pendingListeners.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as LoadListener).notifyComplete()
        }
        state.pendingListeners.clear()
        state.pendingRequest = null
    }

    /**
     * Zooming in stops once the scale reaches maxScale, but a factor below 1 always applies. With
     * scale 3 and max 3, a factor of 1.2 is skipped and 0.8 is applied.
     */
    fun scaleAt(factor: Float, focusX: Float, focusY: Float) {
        val viewHandler = target as ZoomAttacher
        val isMaxScaleReached = viewHandler.getScale() >= viewHandler.maxScale
        if (!isMaxScaleReached || factor < 1.0f) {
            viewHandler.suppMatrix.postScale(factor, factor, focusX, focusY)
            viewHandler.applyMatrix()
        }
    }

    /**
     * Locking on the controller handles concurrent crashes one at a time. This thread blocks until
     * the background task finishes or TaskAwait gives up, and every failure is logged rather than
     * rethrown.
     */
    fun handleUncaughtException(crashlyticsController: SettingsSource, thread: Thread, thrown: Throwable) {
        val controller = target as CrashReportController
        synchronized(controller) {
            val format = "Handling uncaught exception \"$thrown\" from thread ${thread.name}"
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", format, null)
            }
            val now = System.currentTimeMillis()
            val processor = UncaughtExceptionTask(controller, now, thrown, thread, crashlyticsController)
            val taskAdapter = controller.backgroundWorker.submit(processor)
            try {
                TaskAwait.await(taskAdapter)
            } catch (e: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    /** Kind 6: the map host's delegate exists; the host keeps it and runs its queued calls on it once. */
    fun setCallback(delegate: LifecycleDelegate) {
        val host = target as MapFragmentHost
        host.lifecycleDelegate = delegate
        host.pendingCallbacks?.forEach { (it as PendingAction).run() }
        host.pendingCallbacks?.clear()
        // The saved state is dropped once the delegate has taken over.
        host.savedState = null
    }

    companion object {
        /**
         * Values that are null are skipped by putHeader, so those headers are left out rather than
         * sent empty. The installation id is fetched on every call.
         */
        @JvmStatic
        fun addCrashlyticsHeaders(request: RequestBundle, getter: SettingsRequest) {
            putHeader(request, "X-CRASHLYTICS-GOOGLE-APP-ID", getter.googleAppId)
            putHeader(request, "X-CRASHLYTICS-API-CLIENT-TYPE", "android")
            putHeader(request, "X-CRASHLYTICS-API-CLIENT-VERSION", "19.0.1")
            putHeader(request, "Accept", "application/json")
            putHeader(request, "X-CRASHLYTICS-DEVICE-MODEL", getter.deviceModel)
            putHeader(request, "X-CRASHLYTICS-OS-BUILD-VERSION", getter.osBuildVersion)
            putHeader(request, "X-CRASHLYTICS-OS-DISPLAY-VERSION", getter.osDisplayVersion)
            putHeader(request, "X-CRASHLYTICS-INSTALLATION-ID", getter.installIdProvider.getInstallIds().crashlyticsInstallId)
        }

        @JvmStatic
        fun putHeader(request: RequestBundle, headerName: String, value: String?) {
            // The bundle's data must be a HashMap of strings. A second put with the same name
            // replaces the earlier value.
            if (value != null) {
                (request.data as HashMap<String, String>)[headerName] = value
            }
        }

        @JvmStatic
        fun buildReportParams(getter: SettingsRequest): HashMap<String, String> {
            val params = HashMap<String, String>()
            params["build_version"] = getter.buildVersion
            params["display_version"] = getter.displayVersion
            params["source"] = Integer.toString(getter.source)
            val instance = getter.instanceId
            if (!TextUtils.isEmpty(instance)) {
                params["instance"] = instance
            }
            return params
        }
    }
}

/** The login client of kind 11's request: the account (client id = the expected audience) at its domain. */
private class AuthApiClient(val primary: Any)

/**
 * A new Auth0 account is built on every read from the manager's audience and domain. Nothing is
 * cached.
 */
private val AuthFlowManager.apiClient get() = AuthApiClient(Auth0(audience, domainUrl))
