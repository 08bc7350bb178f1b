/*
 * Loads and fetches AppConfig previews and provides small helpers for OkHttp bodies and clients,
 * Bundle map state, duration text, Kotlin classes and auth-info conversion. The preview loaders
 * share BravoApp.fallbackPreview as a lazily filled cache of the bundled raw preview.
 * parseJsonFromUrl turns network failures into AppConfig error values instead of throwing. Map
 * parcelables must be written with putMapParcelable and read with getMapParcelable, because both
 * address the same nested "map_state" bundle under the same class loader.
 */
@file:JvmName("PreviewUtils")
package app.preview.util

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import app.deeplink.AppPrefs
import data.DataUtils
import logging.Logger3
import app.page.AppConfig
import com.tormenix.previewer.BravoApp
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import design.vitaminak.myfirst150wordslite.R
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.Encoder
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.internal.checkOffsetAndCount
import java.io.IOException
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import com.google.android.gms.common.internal.Preconditions
import app.login.AuthInfo
import app.login.PhoneAuthInfo
import app.login.TotpAuthInfo
import app.maps.MapFactory
import app.maps.holder.MapHolder
import app.maps.model.MapRequest
import app.messaging.getMessagingPreferences
import app.util2.AppUtils
import com.google.android.gms.internal.firebase_auth_api.zzafq
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

// Anchor whose class loader is used when reading and writing map state bundles
private object PreviewUtilsAnchor

// Reverses the string and mirrors the brackets so they stay balanced
fun reverseBrackets(str: String): String {
    // Escaped brackets keep their backslash in front. Input "a\[" reverses to "[\a", the replace
    // turns that into "\]a", and the per-character swap flips it back to "\[a".
    return str.reversed()
        .replace("[\\", "\\]")
        .replace("]\\", "\\[")
        .replace("{\\", "\\}")
        .replace("}\\", "\\{")
        .map {
            // Every bracket is swapped, including those produced by the replacements above, which
            // is why the replacements write the opposite bracket.
            when (it) {
                '[' -> ']'
                ']' -> '['
                '{' -> '}'
                '}' -> '{'
                else -> it
            }
        }
        .joinToString("")
}


/**
 * Compares count elements starting at offset with other, using equals. A size mismatch returns
 * false before any access, and offset + count past the array end throws. For example,
 * [1,2,3].matchesList(1, 2, listOf(2,3)) is true.
 */
fun Array<out Any?>.matchesList(offset: Int, count: Int, other: List<*>): Boolean {
    if (count != other.size) return false
    for (index in 0 until count) {
        if (this[offset + index] != other[index]) {
            return false
        }
    }
    return true
}

/**
 * Renders count elements from offset as "[a, b, c]". An element that is the very same object as
 * collection is printed as "(this Collection)" instead of its own toString.
 */
fun Array<out Any?>.sliceToString(offset: Int, count: Int,collection: Collection<*>): String {
    // 3 * count + 2 is only an initial capacity estimate; the builder grows as needed.
    val result = StringBuilder((3 * count) + 2).append("[")
    for (index in 0 until count) {
        val prefix = if (index > 0) {
            ", "
        } else ""

        result.apply {
            append(prefix)
            val item = this@sliceToString[offset + index]
            if (item === collection) {
                append("(this Collection)")
            } else {
                append(item)
            }
        }
    }
    return result.append("]").toString()
}

/**
 * Throws IllegalStateException carrying message when value is false and does nothing otherwise.
 */
inline fun checkState(message: String, value: Boolean) {
    if (!value) throw IllegalStateException(message)
}

/**
 * Throws NullPointerException with message when the receiver is null.
 */
inline fun <T : Any> T?.requireNotNull(message: String) {
    if (this == null) throw NullPointerException(message)
}

/**
 * A type without a charset is rewritten to carry UTF-8. For example, "text/plain" becomes
 * "text/plain; charset=utf-8" and the bytes are UTF-8. A type that names a charset keeps it and is
 * used unchanged. A null type gives UTF-8 bytes and a body with no type.
 */
fun String.toRequestBody(contentType: MediaType?): RequestBody {
    var charset: Charset = Charsets.UTF_8
    var finalContentType: MediaType? = contentType
    if (contentType != null) {
        val resolvedCharset = contentType.charset(null)
        if (resolvedCharset == null) {
            // toMediaTypeOrNull yields null if the combined string cannot be parsed, leaving the
            // body untyped.
            finalContentType = "$contentType; charset=utf-8".toMediaTypeOrNull()
        } else {
            charset = resolvedCharset
        }
    }
    val bytes = toByteArray(charset)
    return bytes.size.let {
        // The offset is 0 and the count is the full length, so the range check spans the whole
        // array.
        0.let { offset ->
            checkOffsetAndCount(bytes.size.toLong(), offset.toLong(), it.toLong())
            RequestBody.create(finalContentType, bytes, offset, it)
        }
    }
}

/**
 * Every state set maps to the same color, and any state is either enabled or not enabled, so the
 * list resolves to color in all states.
 */
fun createColorStateList(color: Int) = ColorStateList(
    arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_pressed)),
    intArrayOf(color, color, color, color)
)

fun <T : Any> Encoder.encodeNullable(serializer: SerializationStrategy<T?>, value: T?) {
    // A nullable descriptor handles null itself. Otherwise null is written explicitly with
    // encodeNull, and only non-null values reach the serializer.
    if (serializer.descriptor.isNullable) encodeSerializableValue(serializer, value) else if (value == null) encodeNull() else encodeSerializableValue(serializer, value)
}

/**
 * Decodes an error response body as AppConfig and logs its code and message. A null body is
 * decoded as an empty string, and any decode failure propagates to the caller.
 */
fun parseAndLogError(string: String?): AppConfig {
    val json = string ?: ""
    val config = BravoApp.instance.json().decodeFromString(AppConfig.serializer(), json)
    Logger3.instance.error("ERROR in getJsonFromUrlAndParseIt: %d - %s", config.code, config.message)
    return config
}

/**
 * Lookup order: the in-memory cachedPreview, then the "current_json" preference when valid, then
 * fallbackPreview. Only after those does it read the raw resource, whose result is stored in
 * fallbackPreview. A config decoded from preferences is not cached.
 */
fun loadCurrentPreview(): AppConfig {
    return BravoApp.cachedPreview ?: run {
        val storedJson = AppPrefs.getString("current_json")
        if (storedJson != null && DataUtils.isValidString(storedJson)) {
            BravoApp.instance.json().decodeFromString(AppConfig.serializer(), storedJson)
        } else {
            BravoApp.fallbackPreview ?: loadRawPreview().also { BravoApp.fallbackPreview = it }
        }
    }
}

/**
 * Maps a primitive Java class to its wrapper, so Int::class gives java.lang.Integer and "void"
 * gives Void. Non-primitive classes come back unchanged.
 */
fun KClass<*>.toBoxedClass(): Class<*> = with(java) {
    if (isPrimitive) {
        when (name) {
            "boolean" -> Boolean::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> this
        }
    } else {
        this
    }
}

/**
 * A URL containing the fixed marker reuses the app's shared client. Any other URL, including null,
 * gets a new client with 60-second connect, read and write timeouts on each call.
 */
fun createHttpClient(url: String?): OkHttpClient = if (url?.contains("bravostudio") == true) {
    BravoApp.instance.httpClient()
} else {
    OkHttpClient.Builder().apply {
        connectTimeout(60, TimeUnit.SECONDS)
        readTimeout(60, TimeUnit.SECONDS)
        writeTimeout(60, TimeUnit.SECONDS)
    }.build()
}

/**
 * Returns fallbackPreview, reading it from the raw resource on first use and storing it for later
 * calls.
 */
val previewData: AppConfig get() = (if (BravoApp.fallbackPreview == null) { loadRawPreview() } else { BravoApp.fallbackPreview!! }).also { BravoApp.fallbackPreview = it }

fun Uri?.isMediaUri(): Boolean {
    return this != null && ContentResolver.SCHEME_CONTENT == scheme && MediaStore.AUTHORITY == authority
}

// Checks for a successful HTTP status code
fun Int.isSuccessCode(): Boolean = when(this) {
    // Only 200 and 201 count; 204 or other 2xx codes return false.
    200, 201 -> true
    else -> false
}

// Parse JSON from an URL
fun parseJsonFromUrl(url: String?, uncachedTestParam: Boolean?): AppConfig? {
    // Sends the request and decodes the body by status. A 200 response with a body gives the
    // decoded config, while a 200 response without a body gives null. Any other status decodes the
    // body as an error config. Exceptions become synthetic error configs.
    return try {
        Logger3.instance.debug("parseJsonFromUrl -> Getting json from url: %s", url)
        // uncached is true unless the flag is exactly true, so a null flag also bypasses the
        // cache.
        val uncached = uncachedTestParam == null || !uncachedTestParam
        val client = createHttpClient(url)
        val response = FirebasePerfOkHttpClient.execute(client.newCall(app.preview.util.AppSupport.getRequest(url ?: "", uncached)))
        // The body is read once, before branching, because it can only be consumed once.
        val responseBody = response.body?.string()
        when (response.code) {
            200 -> {
                responseBody?.let {
                    BravoApp.instance.json().decodeFromString(AppConfig.serializer(), responseBody)
                }
            }
            else -> {
                parseAndLogError(responseBody)
            }
        }
    } catch (e: Exception) {
        // UnknownHostException is a subclass of IOException, so it must be tested first to get its
        // own message.
        when (e) {
            is UnknownHostException -> AppConfig(
                code = 500,
                message = "UnknownHostException",
                details = "The Internet connection has been lost",
                brief = "Disconnected"
            )
            is IOException -> AppConfig(
                code = 500,
                message = "IOException",
                details = e.localizedMessage,
                brief = "Disconnected"
            )
            else -> AppConfig(
                code = 12164,
                message = "Exception",
                details = e.localizedMessage,
                brief = "Server Unreachable"
            )
        }
    }
}

/**
 * Reads the whole bundled raw resource as UTF-8 text and decodes it. Nothing is cached here; the
 * callers store the result in fallbackPreview.
 */
fun loadRawPreview(): AppConfig = BravoApp.instance.context().resources.openRawResource(R.raw.previewer_figma).bufferedReader(Charsets.UTF_8).use { it.readText() }.let {
    BravoApp.instance.json().decodeFromString(AppConfig.serializer(), it)
}

/**
 * Clears the half-open range fromIndex until toIndex; equal indices change nothing.
 */
fun Array<Any?>.fillNull(fromIndex: Int, toIndex: Int) {
    for (i in fromIndex until toIndex) this[i] = null
}

/**
 * format milliseconds to hour:minute:second
 */
@SuppressLint("DefaultLocale")
fun formatDuration(millis: Long, totalDuration: Int?): String = with(TimeUnit.MILLISECONDS) {
    // Hours are not wrapped. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, so "01:02:05".
    val hours = toHours(millis)
    val minutes = toMinutes(millis) % 60
    val seconds = toSeconds(millis) % 60

    // With a total length, the layout follows the total rather than the position. For example,
    // 5,000 ms with a total of 200,000 ms gives "00:05" because the total has 3 minutes. Without a
    // total, 5,000 ms would give "05".
    totalDuration?.let {
        val totalHours = with(TimeUnit.MILLISECONDS) { toHours(it.toLong()) }
        val totalMinutes = with(TimeUnit.MILLISECONDS) { toMinutes(it.toLong()) % 60 }

        when {
            //hh:mm:ss
            totalHours > 0 -> String.format("%02d:%02d:%02d", hours, minutes, seconds)
            //mm:ss
            totalMinutes > 0 -> String.format("%02d:%02d", minutes, seconds)
            //ss
            else -> String.format("%02d", seconds)
        }
    } ?: run {
        when {
            //hh:mm:ss
            hours > 0 -> String.format("%02d:%02d:%02d", hours, minutes, seconds)
            //mm:ss
            minutes > 0 -> String.format("%02d:%02d", minutes, seconds)
            //ss
            else -> String.format("%02d", seconds)
        }
    }
}

fun Bundle.getMapParcelable(key: String): Parcelable? {
    // The class loader is set on both the outer and the nested bundle before reading, so the
    // stored parcelable classes can be resolved.
    val classLoader = PreviewUtilsAnchor::class.java.classLoader
    Preconditions.checkNotNull(classLoader)
    apply { this.classLoader = classLoader }.getBundle("map_state")?.apply {
        this.classLoader = classLoader
    }?.run {
        // Returns null when there is no "map_state" bundle or the key is absent.
        return getParcelable(key)
    }
    return null
}

/**
 * Copies the map options and map state from one bundle to another
 */
fun copyMapOptions(savedInstanceState: Bundle?, mapOptions: Bundle?) {
    // Copying happens only when both bundles are non-null. The three parcelables travel through
    // the nested "map_state" bundle, while position and the ambient flag are copied as top-level
    // keys only when present.
    if (savedInstanceState is Bundle && mapOptions is Bundle) {
        savedInstanceState.getMapParcelable("MapOptions")?.let { options ->
            mapOptions.putMapParcelable("MapOptions", options)
        }
        savedInstanceState.getMapParcelable("StreetViewPanoramaOptions")?.let { options ->
            mapOptions.putMapParcelable("StreetViewPanoramaOptions", options)
        }
        savedInstanceState.getMapParcelable("camera")?.let { camera ->
            mapOptions.putMapParcelable("camera", camera)
        }
        if (savedInstanceState.containsKey("position")) {
            mapOptions.putString("position", savedInstanceState.getString("position"))
        }
        if (savedInstanceState.containsKey("com.google.android.wearable.compat.extra.LOWBIT_AMBIENT")) {
            mapOptions.putBoolean("com.google.android.wearable.compat.extra.LOWBIT_AMBIENT", savedInstanceState.getBoolean("com.google.android.wearable.compat.extra.LOWBIT_AMBIENT", false))
        }
    }
}

fun Bundle.putMapParcelable(key: String, value: Parcelable) {
    val classLoader = PreviewUtilsAnchor::class.java.classLoader
    Preconditions.checkNotNull(classLoader)
    apply { this.classLoader = classLoader }.run {
        // An existing nested bundle is reused so earlier keys in it survive, and it is put back
        // after the new value is added.
        val mapState = getBundle("map_state") ?: Bundle()
        mapState.apply {
            this.classLoader = classLoader
            putParcelable(key, value)
        }
        putBundle("map_state", mapState)
    }
}



fun initNotificationDelegation(context: Context) {
    // A stored true flag skips all further work.
    if (context.getMessagingPreferences().getBoolean("proxy_notification_initialized", false)) return

    // Delegation defaults to true when the manifest meta-data lacks the key or the package lookup
    // fails.
    val enabled = try {
        val applicationContext = context.applicationContext
        val applicationInfo = applicationContext.packageManager?.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
        val metaData = applicationInfo?.metaData
        if (metaData != null && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
            applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled")
        } else {
            true
        }
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }

    // On Android Q and later, t_2 is run with a completion source; older versions get an
    // already-completed task.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val source = TaskCompletionSource<Void?>()
        com.google.firebase.messaging.t_2(context, enabled, source).run()
        source.task
    } else {
        Tasks.forResult<Void?>(null)
    }
}


/**
 * The new holder is passed to the factory twice, and the returned map is stored on it.
 */
fun newMapHolder(request: MapRequest): MapHolder = MapHolder().apply {
    map = MapFactory.createMap(this, this, request)
}



/**
 * A null or empty list gives a new empty list. Otherwise each entry is converted, and entries that
 * convert to null are dropped.
 */
fun List<zzafq>?.convertAuthInfos(): ArrayList<AuthInfo> = this?.let {
    if (it.isEmpty()) {
        java.util.ArrayList()
    } else {
        it.mapNotNullTo(ArrayList()) { it1 ->
            val authInfo: AuthInfo? = it1.convertAuthInfo()
            authInfo
        }
    }
} ?: java.util.ArrayList()

/**
 * Picks PhoneAuthInfo when zze() is non-empty and TotpAuthInfo when zzb() is non-null. The phone
 * check comes first, so an entry with both yields PhoneAuthInfo; an entry with neither yields
 * null.
 */
public fun zzafq?.convertAuthInfo(): AuthInfo? = this?.let {
    when {
        !TextUtils.isEmpty(it.zze()) ->
            it.zzc().let { displayName ->
                it.zzd().let { factorId ->
                    it.zza().let { enrollmentTimestamp ->
                        it.zze().let { phoneNumber ->
                            Preconditions.checkNotEmpty(phoneNumber)
                            // Arguments are passed as factorId, displayName, enrollmentTimestamp,
                            // then phoneNumber.
                            PhoneAuthInfo(factorId, displayName, enrollmentTimestamp, phoneNumber)
                        }
                    }
                }
            }
        it.zzb() != null ->
            it.zzc().let { displayName ->
                it.zzd().let { factorId ->
                    it.zza().let { enrollmentTimestamp ->
                        it.zzb().let { totpInfo ->
                            Preconditions.checkNotNull(totpInfo, "totpInfo cannot be null.")
                            // The same first three values are passed, followed by totpInfo, which
                            // the check above requires to be non-null.
                            TotpAuthInfo(factorId, displayName, enrollmentTimestamp, totpInfo)
                        }
                    }
                }
            }
        else -> null
    }
}

