// OkHttp's Handshake and kotlinx.serialization's descriptor classes are built here through their internal constructors.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package util

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.net.Uri
import android.text.format.DateUtils
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import com.tormenix.previewer.BravoApp
import com.github.twocoffeesoneteam.glidetovectoryou.SvgModule
import com.google.api.client.auth.oauth2.Credential
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.zxing.BarcodeFormat
import identity.AppIdentity
import design.vitaminak.myfirst150wordslite.R
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.ProtocolException
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.util.Collections
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.TlsVersion
import org.json.JSONException
import org.json.JSONObject
import app.deeplink.AppPrefs as Prefs
import config.AuthSettings
import config.ProjectInfo
import kotlin.collections.builders.ListBuilder
import okhttp3.internal.http.StatusLine
import timber.log.Timber
import services.AppServices
import model.ExchangeResponse
import model.SecretsResponse

/**
 * Abstract type whose companion object holds stateless helpers for URLs, preferences, colors,
 * Base64, ranges, status lines and TLS handshakes; its instance members are open hooks that
 * subclasses override.
 */
@Suppress("LocalVariableName", "unused", "FunctionName")
abstract class CommonUtils
{
    companion object
    {
        var appContext: Context? = null

        // Because the type is a nullable Boolean, null is a third state besides true and false,
        // and the value is shared by every caller through the companion.
        var cachedFlag: Boolean? = null

        // Part of the url after the seventh "/", up to the first "?" if there is one.
        fun pathSegmentAfterSeventhSlash(url: String): String
        {
            val end = if (url.contains("?")) ordinalIndexOf(url, "?", false, 1) else if (url.length > 0) url.length else 0
            return url.substring(ordinalIndexOf(url, "/", false, 7) + 1, end)
        }

        fun statusCodeString(statusCode: Int): String
        {
            // Codes not listed here, such as 1, 9, 11, 12 or anything above 22 or below -1, fall
            // to the else branch. For example, 12 gives "unknown status code: 12".
            return when (statusCode)
            {
                -1 -> "SUCCESS_CACHE"
                0 -> "SUCCESS"
                2 -> "SERVICE_VERSION_UPDATE_REQUIRED"
                3 -> "SERVICE_DISABLED"
                4 -> "SIGN_IN_REQUIRED"
                5 -> "INVALID_ACCOUNT"
                6 -> "RESOLUTION_REQUIRED"
                7 -> "NETWORK_ERROR"
                8 -> "INTERNAL_ERROR"
                10 -> "DEVELOPER_ERROR"
                13 -> "ERROR"
                14 -> "INTERRUPTED"
                15 -> "TIMEOUT"
                16 -> "CANCELED"
                17 -> "API_NOT_CONNECTED"
                18 -> "DEAD_CLIENT"
                19 -> "REMOTE_EXCEPTION"
                20 -> "CONNECTION_SUSPENDED_DURING_CALL"
                21 -> "RECONNECTION_TIMED_OUT_DURING_UPDATE"
                22 -> "RECONNECTION_TIMED_OUT"
                else -> "unknown status code: $statusCode"
            }
        }

        fun substringAfterSecondColon(text: String): String
        {
            // Example: "a:b:c:d" has its second colon at index 3, so the result is "c:d". With
            // fewer than two colons, ordinalIndexOf gives -1, so the whole text comes back.
            return text.substring(ordinalIndexOf(text, ":", false, 2) + 1)
        }

        fun getValueFromJsonString(json: String, key: String): String
        {
            return try
            {
                // getString throws JSONException both for malformed JSON and for a missing key.
                // Either way the catch returns "", which cannot be told apart from a stored empty
                // string.
                JSONObject(json).getString(key)
            }
            catch (e: JSONException)
            {
                Timber.e("getValueFromJsonString error: %s", e.localizedMessage)
                ""
            }
        }

        fun isOAuthLoggedIn(): Boolean
        {
            // The token is read through the scoped key, the same one savePreference(credential)
            // writes, so an entry saved with getPackageKey is not seen here.
            return !app.preview.util.AppHelpers.isSessionDemo() && hasText(getScopedPreference("app_oauth_token"))
        }

        fun hasText(text: String?): Boolean
        {
            // Only null and "" are rejected; whitespace such as "  " counts as text.
            return text != null && text != ""
        }

        fun shouldShowEmulatorAppList(url: String): Boolean
        {
            // The match is case-insensitive. It returns true when the app-wide flag is exactly
            // true, since null or false fall through. Otherwise it returns true only when the
            // project id still equals the literal placeholder.
            if (url.contains("show-emulator-appList", true))
            {
                if (BravoApp.showEmulatorAppList == true)
                {
                    return true
                }
                app.preview.util.AppHelpers.isDemoMode()
                if (ProjectInfo.projectId() == "YOUR_PROJECT_ID")
                {
                    return true
                }
            }
            return false
        }

        // True unless the text is empty or the literal "null".
        fun isNotEmptyOrNullLiteral(text: String): Boolean
        {
            if (text != "")
            {
                val lower = text.lowercase(Locale.ROOT)
                // Lower-casing with Locale.ROOT makes "NULL" and "Null" fail the same way on every
                // device locale; whitespace-only text still returns true.
                if (lower != "null")
                {
                    return true
                }
            }
            return false
        }

        fun isValidColor(color: String): Boolean
        {
            var valid = false
            try
            {
                // Empty input is rejected without parsing. Any other text gets a "#" prefix if it
                // lacks one, so "ff0000" and "#ff0000" both pass. A bare name such as "red"
                // becomes "#red", fails the hex parse and leaves valid false.
                if (color != "")
                {
                    if (!color.startsWith("#"))
                    {
                        Color.parseColor("#$color")
                    }
                    else
                    {
                        Color.parseColor(color)
                    }
                    valid = true
                }
            }
            catch (e: Exception)
            {
            }
            return valid
        }

        fun getPackageKey(key: String): String
        {
            // Prefixes the key with the package name only. getScopedKey adds the app id as well,
            // so the same key saved through the two paths lands in two different entries.
            return AppServices.context().packageName + key
        }

        fun getScopedKey(key: String): String
        {
            // The key is package name, then app id, then key. It is used by saveScopedPreference,
            // getScopedPreference, clearUserSession and the login checks.
            return AppServices.context().packageName + AppIdentity.getAppId() + key
        }

        // Returns a new list containing only the element given.
        fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

        fun hasCoarseLocationPermission(context: Context): Boolean
        {
            // checkCallingOrSelfPermission grants if either the calling process or this app holds
            // the permission.
            return context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == android.content.pm.PackageManager.PERMISSION_GRANTED
        }

        // Index of the n-th occurrence of [sub], counted from the end when [fromEnd] is set.
        fun ordinalIndexOf(text: String, sub: String, fromEnd: Boolean, n: Int): Int
        {
            var index = -1
            // A count of zero or less has no n-th match, so the result is -1. An empty needle
            // returns 0, or the length when searching from the end, whatever n is.
            if (n <= 0)
            {
                return -1
            }
            if (sub.length == 0)
            {
                return if (fromEnd) text.length else 0
            }
            if (fromEnd)
            {
                // Starting at length makes the first lastIndexOf search from length - 1. Going
                // forward, the initial -1 makes the first indexOf search from 0.
                index = text.length
            }
            var found = 0
            do
            {
                // Each search starts one character past, or before, the previous hit, so
                // overlapping matches count. ("aaa", "aa", forward, 2) finds 0, then 1, and
                // returns 1. ("a/b/c", "/", fromEnd, 2) finds 3, then 1.
                index = if (fromEnd) text.lastIndexOf(sub, index - 1) else text.indexOf(sub, index + 1)
                if (index < 0)
                {
                    // Returns -1 as soon as fewer than n matches exist.
                    return index
                }
            } while (++found < n)
            return index
        }

        @Throws(ProtocolException::class)
        fun parseStatusLine(statusLine: String): StatusLine
        {
            // HTTP/1.0 is the default and also the protocol reported for "ICY " lines.
            var protocol = Protocol.HTTP_1_0
            val codeStart: Int
            if (statusLine.startsWith("HTTP/1."))
            {
                // "HTTP/1.x " is nine characters, so the three-digit code starts at index 9. The
                // length check runs before indexing [8].
                codeStart = 9
                if (statusLine.length < 9 || statusLine[8] != ' ')
                {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                // Subtracting '0' turns the minor-version character into its digit value. Only 0
                // and 1 are accepted, so "HTTP/1.x" with any other character throws.
                val httpMinorVersion = statusLine[7] - '0'
                if (httpMinorVersion != 0)
                {
                    if (httpMinorVersion != 1)
                    {
                        throw ProtocolException("Unexpected status line: $statusLine")
                    }
                    protocol = Protocol.HTTP_1_1
                }
            }
            else
            {
                if (!statusLine.startsWith("ICY "))
                {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                codeStart = 4
            }
            // Example: "HTTP/1.1 200 OK" gives HTTP_1_1, code 200, a space at index 12, and a
            // message starting at 13: "OK".
            val codeEnd = codeStart + 3
            if (statusLine.length < codeEnd)
            {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            val code: Int
            try
            {
                code = Integer.parseInt(statusLine.substring(codeStart, codeEnd))
            }
            catch (e: NumberFormatException)
            {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            val message: String
            // A line that ends right after the code, such as "ICY 200", gets an empty message.
            // Otherwise the code must be followed by a space, which codeStart + 4 skips.
            if (statusLine.length > codeEnd)
            {
                if (statusLine[codeEnd] != ' ')
                {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                message = statusLine.substring(codeStart + 4)
            }
            else
            {
                message = ""
            }
            return StatusLine(protocol, code, message)
        }

        fun replacePlaceholder(text: String, key: String, value: String?): String
        {
            // The "\${" escape keeps Kotlin from treating it as a template, so the literal
            // "${key}" is matched. Every occurrence is replaced, and a null value deletes the
            // placeholder: "Hi ${name}" with "Ann" gives "Hi Ann".
            return text.replace("\${" + key + "}", value ?: "")
        }

        fun reversed(range: IntRange): IntProgression
        {
            // Swaps the ends and negates the step, so 1..5 becomes 5, 4, 3, 2, 1 with step -1.
            return IntProgression.fromClosedRange(range.last, range.first, -range.step)
        }

        fun savePreference(value: Any?, key: String)
        {
            // Values of any other type, including Int, Float and null, match no branch and are not
            // stored. A boxed Int 5 is not a Long.
            when (value)
            {
                is String -> Prefs.putString(getPackageKey(key), value)
                is Boolean -> Prefs.putBoolean(getPackageKey(key), value)
                is Long -> Prefs.putLong(getPackageKey(key), value)
            }
        }

        fun savePreference(credential: Credential?)
        {
            // Use safe calls to handle potential null values in the credential object
            credential?.accessToken?.let {
                saveScopedPreference(it, "app_oauth_token")
            }
            credential?.refreshToken?.let {
                saveScopedPreference(it, "refreshToken")
            }
            credential?.expirationTimeMilliseconds?.let {
                // Expiration is stored as a decimal string, for example 90000 becomes "90000", so
                // getScopedPreference can read it back.
                saveScopedPreference(
                    (it as Number).toLong().toString(),
                    "expirationTimeMilliseconds"
                )
            }
        }

        /**
         * This is different to `savePreference` in terms on how the
         * value is saved. Here `KEY` is scoped with [getScopedKey].
         */
        fun saveScopedPreference(value: Any, key: String)
        {
            // Same type filter as savePreference: unsupported types are not stored. Reads must go
            // through getScopedPreference or getScopedKey.
            when (value)
            {
                is String -> Prefs.putString(getScopedKey(key), value)
                is Boolean -> Prefs.putBoolean(getScopedKey(key), value)
                is Long -> Prefs.putLong(getScopedKey(key), value)
            }
        }

        fun findActivity(context: Context): AppCompatActivity?
        {
            // AppCompatActivity is tested before ContextWrapper because an activity is itself a
            // wrapper. The recursion unwraps baseContext until it reaches an activity, or a
            // context that is not a wrapper, which yields null.
            return when (context)
            {
                is AppCompatActivity -> context
                is ContextWrapper -> findActivity(context.baseContext)
                else -> null
            }
        }

        fun <T> resumeSafely(
            block: suspend Continuation<*>.() -> T,
            receiver: Continuation<*>,
            completion: Continuation<T>
        )
        {
            try
            {
                // Creates the coroutine from block with receiver as its receiver and completion as
                // its continuation. intercepted routes it through the completion's dispatcher, and
                // resuming with Unit starts it.
                block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), null)
            }
            catch (wrappedError: Throwable)
            {
                // A throwable raised while starting is reported to completion as a failure and
                // then rethrown, so both the continuation and the direct caller see it.
                completion.resumeWith(Result.failure(wrappedError))
                throw wrappedError
            }
        }

        fun step(range: IntRange, step: Int): IntProgression
        {
            val isPositive = step > 0
            if (!isPositive)
            {
                // Only positive steps are allowed; zero or a negative step throws before any
                // progression is built.
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            // The step takes the range's direction, and an IntRange always has step 1, so it stays
            // positive. step(1..10, 3) yields 1, 4, 7, 10.
            return IntProgression.fromClosedRange(range.first, range.last, if (range.step <= 0) -step else step)
        }

        fun getScopedPreference(key: String): String?
        {
            // Reads the entry that saveScopedPreference wrote for the same key.
            return Prefs.getString(getScopedKey(key))
        }

        fun clearArrayElement(at: Int, array: Array<Any?>)
        {
            // Indexes at or past size are ignored, but a negative index still reaches the array
            // and throws.
            if (at < array.size)
            {
                array[at] = null
            }
        }

        fun decodeBase64(text: String): String?
        {
            return try
            {
                // The first attempt uses the standard alphabet. Android's decoder throws
                // IllegalArgumentException on bad input, which triggers the retry with the
                // URL-safe alphabet, where "-" and "_" replace "+" and "/".
                String(Base64.decode(text, Base64.NO_WRAP), Charsets.UTF_8)
            }
            catch (e: IllegalArgumentException)
            {
                Timber.e("bad base-64, trying with URL_SAFE: %s", e.localizedMessage)
                try
                {
                    // The result is null only when both alphabets fail. Decoded bytes are read as
                    // UTF-8, so invalid sequences become replacement characters instead of
                    // failing.
                    String(Base64.decode(text, Base64.URL_SAFE), Charsets.UTF_8)
                }
                catch (e2: Exception)
                {
                    Timber.e("bad base-64 with URL_SAFE: %s", e2.localizedMessage)
                    null
                }
            }
        }

        fun parseColor(color: String): Int
        {
            // This initial value is returned for empty input and for any text that
            // Color.parseColor rejects. The "#" prefixing matches isValidColor.
            var parsed = -16777216
            try
            {
                if (color != "")
                {
                    parsed = if (!color.startsWith("#")) Color.parseColor("#$color") else Color.parseColor(color)
                }
            }
            catch (e: Exception)
            {
                Timber.d("Error parsing color: %s. Error: %s", color, e.localizedMessage)
            }
            return parsed
        }

        fun encodeBase64(text: String): String
        {
            val bytes = text.toByteArray(Charsets.UTF_8)
            // NO_WRAP leaves out line breaks. It is the same flag the first decodeBase64 attempt
            // uses, so "hi" encodes to "aGk=" and decodes back.
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        // SHA-1 of the text, Base64 encoded without the trailing line break.
        @Throws(NoSuchAlgorithmException::class)
        fun sha1Base64(text: String): String
        {
            val digest = MessageDigest.getInstance("SHA-1")
            // ISO-8859-1 maps each char, or surrogate pair (an emoji), to one byte; that byte count is
            // passed to update. Chars above U+00FF become '?'.
            val bytes = text.toByteArray(Charset.forName("iso-8859-1"))
            digest.update(bytes, 0, bytes.size)
            val hash = digest.digest()
            val encoded = Base64.encodeToString(hash, Base64.DEFAULT)
            // A 20-byte SHA-1 digest encodes to 28 characters, and the DEFAULT flag appends a
            // newline, so dropping the last character keeps exactly those 28.
            return encoded.substring(0, encoded.length - 1)
        }

        fun isVisionRefreshTokenExpired(): Boolean
        {
            val key = getPackageKey("bravo_vision_refresh_token_expiration")
            val expiration = Prefs.prefs.getLong(key, 0L)
            // The expiration is compared in milliseconds. A missing key reads as 0, which counts
            // as not expired.
            return expiration != 0L && expiration < System.currentTimeMillis()
        }

        fun toJsonRequestBody(json: String): RequestBody
        {
            // The media type declares utf-8, and toRequestBody encodes the string with that
            // charset.
            return json.toRequestBody("application/json; charset=utf-8".toMediaType())
        }

        fun <E> build(builder: ListBuilder<E>): List<E>
        {
            return builder.build()
        }

        // Matching is exact and case-sensitive. Unknown names, and variants such as "QR", fall
        // back to QR_CODE.
        fun toBarcodeFormat(format: String): BarcodeFormat
        {
            return when (format)
            {
                "code39" -> BarcodeFormat.CODE_39
                "code93" -> BarcodeFormat.CODE_93
                "pdf417" -> BarcodeFormat.PDF_417
                "qr" -> BarcodeFormat.QR_CODE
                "ean8" -> BarcodeFormat.EAN_8
                "upce" -> BarcodeFormat.UPC_E
                "ean13" -> BarcodeFormat.EAN_13
                "itf14" -> BarcodeFormat.ITF
                "code128" -> BarcodeFormat.CODE_128
                "datamatrix" -> BarcodeFormat.DATA_MATRIX
                else -> BarcodeFormat.QR_CODE
            }
        }

        fun buildSerialDescriptor(
            serialName: String,
            kind: SerialKind,
            typeParameters: Array<SerialDescriptor>,
            builder: (ClassSerialDescriptorBuilder) -> Unit
        ): SerialDescriptorImpl
        {
            // "   " is blank and rejected, as is "".
            if (serialName.isBlank())
            {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            // Class kinds are refused here; this builder serves the other SerialKind values.
            if (kind == StructureKind.CLASS)
            {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            val descriptorBuilder = ClassSerialDescriptorBuilder(serialName)
            builder.invoke(descriptorBuilder)
            // The element count is read after the builder lambda has run, so it reflects every
            // element the lambda added.
            return SerialDescriptorImpl(serialName, kind, descriptorBuilder.elementNames.size, typeParameters.toList(), descriptorBuilder)
        }

        // Title-cases the first letter of each word and lower-cases the rest.
        fun capitalizeWords(text: String): String
        {
            val builder = StringBuilder(text)
            val length = builder.length
            // The flag starts true and goes back to true after each whitespace character, so runs
            // of whitespace and leading spaces are kept as they are. The first non-space character
            // of each word clears the flag.
            var capitalizeNext = true
            for (i in 0 until length)
            {
                val ch = builder[i]
                if (capitalizeNext)
                {
                    if (!Character.isWhitespace(ch))
                    {
                        // Any first character uses up the flag, not only letters. "1abc" stays
                        // "1abc", while "hELLO  wORLD" becomes "Hello  World".
                        builder.setCharAt(i, Character.toTitleCase(ch))
                        capitalizeNext = false
                    }
                }
                else if (Character.isWhitespace(ch))
                {
                    capitalizeNext = true
                }
                else
                {
                    builder.setCharAt(i, Character.toLowerCase(ch))
                }
            }
            return builder.toString()
        }

        fun checkZoomLevels(minimumZoom: Float, mediumZoom: Float, maximumZoom: Float)
        {
            // The ordering is strict, so equal levels fail. (1, 1, 3) throws on the first check,
            // and (1, 3, 3) throws on the second.
            if (minimumZoom >= mediumZoom)
            {
                throw IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value")
            }
            if (mediumZoom >= maximumZoom)
            {
                throw IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value")
            }
        }

        // Returns an [IntRange] from [start] up to, but not including, [end], or an empty range.
        fun rangeUntil(start: Int, end: Int): IntRange
        {
            // At Int.MIN_VALUE, end - 1 would wrap around to Int.MAX_VALUE and produce a huge
            // range. When start >= end, IntRange(start, end - 1) is already empty: 5 until 5 gives
            // 5..4.
            if (end <= Int.MIN_VALUE)
            {
                return IntRange.EMPTY
            }
            return IntRange(start, end - 1)
        }

        fun clearUserSession()
        {
            // Only these twelve scoped keys are removed. Package-scoped entries, and scoped
            // entries not listed here, such as refreshToken, stay.
            val keys = arrayOf(
                "app_user_logged_in", "app_oauth_token", "app_oauth_params", "access_token",
                "access_token_expiration", "bravo_id_token", "entire_bravo_id_token", "customLoginRefreshToken",
                "customLoginExpireAt", "bravo_email", "user_id", "config_endpoint_json"
            )
            for (key in keys)
            {
                Prefs.remove(getScopedKey(key))
            }
        }

        fun isUserLoggedIn(): Boolean
        {
            // Reads the scoped flag that clearUserSession removes.
            return Prefs.getBoolean(getScopedKey("app_user_logged_in"))
        }

        fun isAccessTokenExpired(): Boolean
        {
            // The expiry check applies only to access-token auth, outside demo sessions, when a
            // token is stored; in every other case the result is false.
            if (AuthSettings.isAccessTokenAuth() && !app.preview.util.AppHelpers.isSessionDemo() && hasText(getScopedPreference("access_token")))
            {
                val key = getScopedKey("access_token_expiration")
                // Here the expiration is in seconds, so the clock is divided by 1000. A stored 100
                // with a clock of 101000 ms gives 100 < 101, which is expired. A missing value
                // reads as 0 and counts as expired.
                if (Prefs.prefs.getLong(key, 0L) < System.currentTimeMillis() / 1000)
                {
                    return true
                }
            }
            return false
        }

        @Throws(CloneNotSupportedException::class)
        fun cloneObject(obj: Any?): Any?
        {
            if (obj == null)
            {
                return null
            }

            // A class that does not implement Cloneable is rejected before any reflection.
            if (obj !is Cloneable)
            {
                throw CloneNotSupportedException()
            }

            val objClass: Class<*> = obj.javaClass

            val cloneMethod: Method
            try
            {
                // getMethod finds only public methods, so the class must override clone as public.
                // Object's protected clone is not found, and the lookup failure becomes a
                // NoSuchMethodError.
                cloneMethod = objClass.getMethod("clone")
            }
            catch (e: NoSuchMethodException)
            {
                throw NoSuchMethodError(e.message)
            }

            return try
            {
                cloneMethod.invoke(obj)
            }
            catch (e: InvocationTargetException)
            {
                // The reflective wrapper is removed. A CloneNotSupportedException from clone
                // itself is rethrown as is, and any other cause is wrapped in an Error.
                val cause = e.cause
                if (cause is CloneNotSupportedException)
                {
                    throw cause
                }
                throw Error("Unexpected exception", cause)
            }
            catch (e: IllegalAccessException)
            {
                throw IllegalAccessError(e.message)
            }
        }

        fun getAuthToken(): String?
        {
            // This token uses the package key, not the scoped key used for the OAuth token.
            return Prefs.getString(getPackageKey("auth_token"))
        }

        fun coerceAtLeast(value: Float, minimum: Float): Float
        {
            // A NaN value fails the comparison and comes back unchanged. coerceAtMost behaves the
            // same way.
            return if (value < minimum) minimum else value
        }

        fun coerceAtMost(value: Float, maximum: Float): Float
        {
            return if (value > maximum) maximum else value
        }

        fun coerceIn(value: Double, minimum: Double, maximum: Double): Double
        {
            // Equal bounds are allowed and pin the result. coerceIn(15.0, 0.0, 10.0) returns 10.0.
            // A NaN value passes both comparisons and is returned as NaN.
            if (minimum > maximum)
            {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
            }
            if (value < minimum)
            {
                return minimum
            }
            if (value > maximum)
            {
                return maximum
            }
            return value
        }

        fun coerceIn(value: Float, minimum: Float, maximum: Float): Float
        {
            // Same rules as the Double overload: min > max throws, and coerceIn(-2f, 0f, 1f) gives
            // 0f.
            if (minimum > maximum)
            {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
            }
            if (value < minimum)
            {
                return minimum
            }
            if (value > maximum)
            {
                return maximum
            }
            return value
        }

        fun coerceIn(value: Int, minimum: Int, maximum: Int): Int
        {
            // coerceIn(15, 0, 10) returns 10 and coerceIn(-3, 0, 10) returns 0. A value equal to a
            // bound is returned unchanged.
            if (minimum > maximum)
            {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
            }
            if (value < minimum)
            {
                return minimum
            }
            if (value > maximum)
            {
                return maximum
            }
            return value
        }

        fun coerceIn(value: Long, minimum: Long, maximum: Long): Long
        {
            // Same checks as the Int overload, over the Long range.
            if (minimum > maximum)
            {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
            }
            if (value < minimum)
            {
                return minimum
            }
            if (value > maximum)
            {
                return maximum
            }
            return value
        }

        fun <T : Comparable<T>> coerceIn(value: T, range: ClosedFloatingPointRange<T>): T
        {
            // Comparisons go through the range's own lessThanOrEquals, so the range decides
            // floating-point order. An empty range such as 2.0..1.0 throws.
            if (range.isEmpty())
            {
                throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
            }
            var result = value
            val start = range.start
            // Replaces the value only when it is strictly below start, that is, at or below start
            // but not at or above it. A value equal to start is kept. 5.0 in 0.0..1.0 fails this
            // test and is clamped to 1.0 by the end check.
            if (range.lessThanOrEquals(result, start) && !range.lessThanOrEquals(start, result))
            {
                result = start
            }
            else
            {
                val end = range.endInclusive
                if (range.lessThanOrEquals(end, result) && !range.lessThanOrEquals(result, end))
                {
                    result = end
                }
            }
            return result
        }

        // The builder starts with room for ten elements, and build seals it.
        fun <E> newListBuilder(): ListBuilder<E> = ListBuilder(10)

        // Decodes the Base64 text that follows "params=" in the url.
        fun getEncodedParams(url: String): String
        {
            var decoded: String? = null
            val encoded: String? = try
            {
                val index = url.indexOf("params=")
                if (index != -1)
                {
                    url.substring(index + 7)
                }
                else
                {
                    null
                }
            }
            catch (e: Exception)
            {
                Timber.e("Exception getting encoded params: %s", e.localizedMessage)
                null
            }
            if (encoded != null)
            {
                decoded = decodeBase64(encoded)
            }
            // Absent params, undecodable text and the decoded literal "null" all yield "".
            return if (decoded == null || decoded == "null") "" else decoded
        }

        fun extractDeeplinkUrl(deeplink: String): String
        {
            var url = ""
            val uri = Uri.parse(deeplink)
            // A "link" query parameter wins outright. Otherwise the url is cut from the fragment
            // between "&url=" and ";end".
            var link = uri.getQueryParameter("link")
            if (link == null)
            {
                try
                {
                    val fragment = uri.fragment
                    if (fragment != null)
                    {
                        url = fragment.substring(fragment.indexOf("&url=") + 5, fragment.indexOf(";end"))
                    }
                }
                catch (e: Exception)
                {
                    Timber.e("Error extracting acme url from deeplink: %s", e.localizedMessage)
                }
                link = url
            }
            return link
        }

        @Throws(IOException::class)
        fun handshakeOf(session: SSLSession): Handshake
        {
            // A session without a cipher suite or protocol throws IllegalStateException, while the
            // null suites and protocol "NONE" throw IOException, checked in that order.
            val cipherSuite = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
            if (cipherSuite == "TLS_NULL_WITH_NULL_NULL" || cipherSuite == "SSL_NULL_WITH_NULL_NULL")
            {
                throw IOException("cipherSuite == $cipherSuite")
            }
            val suite = CipherSuite.forJavaName(cipherSuite)
            val protocol = session.protocol ?: throw IllegalStateException("tlsVersion == null")
            if ("NONE" == protocol)
            {
                throw IOException("tlsVersion == NONE")
            }
            val tlsVersion = TlsVersion.forJavaName(protocol)
            val peerCertificates: List<Certificate> = try
            {
                // An unverified peer makes the session throw SSLPeerUnverifiedException, which is
                // treated as having no peer certificates.
                val certificates = session.peerCertificates
                if (certificates != null)
                {
                    Collections.unmodifiableList(certificates.toList())
                }
                else
                {
                    emptyList()
                }
            }
            catch (e: SSLPeerUnverifiedException)
            {
                emptyList()
            }
            val localCertificates = session.localCertificates
            // Both certificate lists are unmodifiable copies. The peer list is computed before the
            // call and handed in as a lambda that returns it.
            return Handshake(
                tlsVersion,
                suite,
                if (localCertificates != null) Collections.unmodifiableList(localCertificates.toList()) else emptyList()
            ) { peerCertificates }
        }

        fun substringUpToFifthSlash(url: String): String
        {
            return url.substring(0, ordinalIndexOf(url, "/", false, 5) + 1)
        }

        // Fetches the config secrets, signing the request with an HMAC of the server time in minutes.
        fun getExchangeResponse(): ExchangeResponse
        {
            val baseUrl = app.preview.util.AppSupport.baseUrl()
            // This time request sits outside the try below, so network or parse errors from it
            // reach the caller.
            val timeResponse = FirebasePerfOkHttpClient.execute(
                AppServices.httpClient()
                    .newCall(app.preview.util.AppSupport.getRequest(baseUrl + "devices/time/", null, null))
            )
            // The local clock is used unless the time call succeeds with a body that carries a
            // timestamp.
            var currentTimeMillis = System.currentTimeMillis()
            if (timeResponse.isSuccessful)
            {
                val responseString = timeResponse.body?.string()
                if (responseString != null)
                {
                    val serverTime = AppServices.json()
                        .decodeFromString(api.remote.model.TimeControllerResponseSerializer, responseString)
                    Timber.d("responseString = %s", responseString)
                    val time = serverTime.timestampMilli
                    if (time != null)
                    {
                        currentTimeMillis = time.toLong()
                    }
                }
            }
            val key = "app_" + AppIdentity.getAppId()
            // Whole minutes since the epoch, so 120000 ms gives "2". Client and server sign the
            // same value within the same minute.
            val minutes = (currentTimeMillis / DateUtils.MINUTE_IN_MILLIS).toString()
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val signature: ByteArray
            try
            {
                val mac = Mac.getInstance("HmacSHA256")
                mac.init(SecretKeySpec(keyBytes, "HmacSHA256"))
                signature = mac.doFinal(minutes.toByteArray(Charset.forName("UTF8")))
            }
            catch (e: Exception)
            {
                throw RuntimeException("Could not run HMAC SHA256", e)
            }
            // Each signature byte becomes two lowercase hex digits, so the 32-byte HMAC-SHA256
            // output becomes a 64-character token.
            val url = baseUrl + "config?token=" + signature.joinToString("") { "%02x".format(it) }
            try
            {
                val response = FirebasePerfOkHttpClient.execute(
                    AppServices.httpClient().newCall(app.preview.util.AppSupport.getRequest(url, null, null))
                )
                val code = response.code
                // Any status other than 200 returns the code with the body text, or the status
                // message if there is no body.
                if (code != 200)
                {
                    val errorMessage = (response.body?.string() ?: response.message)
                    Timber.e("getExchangeResponse FAILED even after the clockSkew retry: %s", errorMessage)
                    return ExchangeResponse(code, null, errorMessage)
                }
                val body = response.body
                if (body == null)
                {
                    val errorMessage = (response.body?.string() ?: response.message)
                    return ExchangeResponse(code, null, errorMessage)
                }
                val bodyString = body.string()
                // A body that fails to parse still returns code 200 with null secrets and no
                // error, so callers must check secrets for null.
                val secrets: SecretsResponse? = try
                {
                    AppServices.json().decodeFromString(SecretsResponse.serializer(), bodyString)
                }
                catch (e: Exception)
                {
                    Timber.e("Exception parsing secrets with backend: %s", e.localizedMessage)
                    null
                }
                return ExchangeResponse(code, secrets, null)
            }
            catch (e: UnknownHostException)
            {
                Timber.e("getExchangeResponse UnknownHostException: %s", e.localizedMessage)
                val message = AppServices.context().getString(R.string.alert_no_internet)
                // A failed DNS lookup is reported as 503 with the localized no-internet text; any
                // other exception becomes 500 with its message.
                return ExchangeResponse(503, null, message)
            }
            catch (e: Exception)
            {
                Timber.e("getExchangeResponse Exception: %s", e.localizedMessage)
                return ExchangeResponse(500, null, e.localizedMessage)
            }
        }

        // First label of the url's host.
        fun extractSubdomain(url: String): String?
        {
            var subdomain: String? = null
            try
            {
                val host = URL(url).host
                val parts = host.split('.')
                if (!parts.isEmpty())
                {
                    subdomain = parts[0]
                }
            }
            catch (e: Exception)
            {
                Timber.e("Error extracting host from \$%s: %s", url, e.localizedMessage)
            }
            return subdomain
        }

        fun nodeSegment(url: String): String
        {
            return if (url.contains("node"))
            {
                url.substring(ordinalIndexOf(url, "/", false, 5) + 1, ordinalIndexOf(url, "/", false, 6))
            }
            else
            {
                // Otherwise the last path part is returned, from after the final slash; with no
                // slash, the whole text.
                url.substring(url.lastIndexOf("/") + 1)
            }
        }

        fun nodeIdFromUrl(url: String): String
        {
            var start = url.indexOf("node/")
            if (start == -1)
            {
                start = 0
            }
            else
            {
                start += 5
            }
            val end = url.indexOf("?")
            return url.substring(start, if (end == -1) url.length else end)
        }
    }

    open fun isNotSvgModule(): Boolean
    {
        // A type check on the runtime instance. Subclasses can override it.
        return this !is SvgModule
    }

    // No-op default; subclasses override it to register components in the given Glide registry.
    open fun registerComponents(context: Context, glide: com.bumptech.glide.Glide, registry: com.bumptech.glide.Registry)
    {
    }

    // No-op default hook for subclasses.
    open fun initialize()
    {
    }
}
