/*
 * Collects static helpers used across the app: page type and tag checks, refresh and loading
 * decisions, session and demo checks, reading values from form components, lenient string
 * formatting, host and IPv6 normalisation, unsigned number parsing, and creating the maps renderer
 * from Play services dynamic modules. The renderer helpers share two cached companion fields.
 * getRendererCreator fills them in order, the module context first and then the creator, and falls
 * back to the legacy module when the newer one fails. normalizeHost relies on parseIpv6 for the
 * 16-byte form that it then prints in compressed text. Instances of the class only provide a
 * request-method name through toString.
 */
package app.preview.util

import app.deeplink.DateFormatter
import app.deeplink.DeepLinkHandler
import app.deeplink.FormInputs
import app.fragments.ToolbarTabsFragment
import app.preview.render.ComponentBinder
import app.preview.render.hasGradient
import app.preview.render.measureTextHeight
import app.util.resolveFixedWidth
import app.util.resolveWidth
import app.util2.isFullscreen
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import services.AppServices
import okio.Buffer
import com.tormenix.previewer.BravoApp
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesUtilLight
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.gms.internal.maps.zzc
import identity.AppIdentity
import errors.MapException
import app.fragments.BravoFragment
import app.fragments.MenuFragment
import app.bravo.util.BravoUtils
import app.item.ComponentHolder
import app.item.ItemHolder
import http.HttpGet
import http.HttpMethods
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import logging.Logger3
import maps.MapCreator
import app.page.Page
import okhttp3.internal.parseHexDigit
import util.CommonUtils
import variables.BravoVariable
import java.io.Closeable
import java.io.IOException
import java.net.IDN
import java.net.InetAddress
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale
import java.util.TimeZone
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.roundToInt

/**
 * The app's own helpers (pages, sessions, component values, hosts, numbers, the maps renderer) in its companion;
 * an instance is a request method (HttpGet, HttpMethods), named by its toString.
 */
abstract class AppHelpers {
    /**
     * httpMethodId is always 8, so only the four known instances get a name. Any other instance
     * throws MapException.
     */
    override fun toString(): String = when (httpMethodId) {
        8 -> when {
            equals(HttpGet.INSTANCE) -> "GET"
            equals(HttpMethods.POST) -> "POST"
            equals(HttpMethods.PATCH) -> "PATCH"
            equals(HttpMethods.DELETE) -> "DELETE"
            else -> throw MapException()
        }
        else -> super.toString()
    }

    @JvmField
    val httpMethodId: Int = 8

    companion object {
        /**
         * Module context cached by getRendererContext. getRendererCreator clears it before falling
         * back to the legacy module.
         */
        @JvmField
        var rendererContext: Context? = null

        /**
         * Creator cached by getRendererCreator. Once it is non-null, later calls return it without
         * any setup.
         */
        @JvmField
        var cachedRenderer: MapCreator? = null

        /**
         * Null when the page has no type, which is why callers compare the result with == true.
         */
        @JvmStatic
        fun getModalFlag(page: Page): Boolean? = page.type?.let { it == "page:modal" }

        /**
         * A page counts as modal when its type is exactly "page:modal" or "page:popup".
         */
        @JvmStatic
        fun isModal(page: Page): Boolean =
            getModalFlag(page) == true || getPopupFlag(page) == true

        @JvmStatic
        fun getPopupFlag(page: Page): Boolean? = page.type?.let { it == "page:popup" }

        /**
         * True only for always-refresh pages that already have a body.
         */
        @JvmStatic
        fun isAlwaysRefreshWithData(page: Page?): Boolean = isAlwaysRefresh(page) && (page?.body != null)

        /**
         * Refresh may come from the refresh field or from a tag containing "refresh:interval".
         * Either way a body is required.
         */
        @JvmStatic
        fun hasRefreshInterval(page: Page?): Boolean =
            ((page != null && page.refresh == "refresh:interval") || (page != null && hasTagContaining(page, "refresh:interval"))) && (page?.body != null)

        /**
         * True only when the remote URL is present and CommonUtils.hasText accepts it. A missing
         * remote or URL gives false.
         */
        @JvmStatic
        fun hasValidLink(page: Page?): Boolean {
            return page?.remote?.url?.takeIf { it != null }?.let { CommonUtils.hasText(it) } ?: false
        }

        /**
         * Replaces each "%s" in the template with the next argument's string form, and an argument
         * never makes it throw. A null template is formatted as the text "null".
         */
        @JvmStatic
        fun lenientFormat(template: String?, args: Array<Any?>?): String {
            val templateStr = template.toString()
            // A null array is treated as one argument, so it shows up in the output instead of
            // failing.
            val argsOrNull = args ?: arrayOf<Any?>("(Object[])null")
            for (i in argsOrNull.indices) {
                val arg = argsOrNull[i]
                // Replaces entries of the caller's array in place with their string forms.
                argsOrNull[i] = if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        // A throwing toString is reported as class@identityHash with the exception
                        // class, so formatting itself never throws from toString.
                        val objectToString = arg.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
                }
            }
            // Capacity guess: template length plus 16 characters per argument.
            val builder = StringBuilder(templateStr.length + 16 * argsOrNull.size)
            // Copies the template piece by piece, replacing each "%s" it finds and resuming two
            // characters after it. ("%s-%s", ["a", "b"]) gives "a-b".
            var templateStart = 0
            var i = 0
            while (i < argsOrNull.size) {
                val placeholderStart = templateStr.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(templateStr, templateStart, placeholderStart)
                builder.append(argsOrNull[i++])
                templateStart = placeholderStart + 2
            }
            // The rest of the template after the last used placeholder is copied as it stands,
            // including any unused "%s".
            builder.append(templateStr, templateStart, templateStr.length)

            // Arguments beyond the "%s" placeholders are appended in brackets: ("a %s", ["x",
            // "y"]) gives "a x [y]". Unused placeholders stay as literal "%s".
            if (i < argsOrNull.size) {
                builder.append(" [")
                builder.append(argsOrNull[i++])
                while (i < argsOrNull.size) {
                    builder.append(", ")
                    builder.append(argsOrNull[i++])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        /**
         * Falls back to the action type when the action name has no text.
         */
        @JvmStatic
        fun getLabelOrText(item: ItemHolder): String? {
            val label = item.action.name
            return if (CommonUtils.hasText(label)) label else item.action.type
        }

        @JvmStatic
        fun hasNoSessionId(): Boolean {
            val config = BravoApp.appConfig
            // Also true when there is no config at all.
            return config?.appId == null
        }

        @JvmStatic
        fun isSessionDemo(): Boolean {
            val config = BravoApp.appConfig
            // Compares the config's appId with the literal placeholder id. A missing config gives
            // false.
            return config?.appId == "YOUR_APP_ID"
        }

        @JvmStatic
        fun getActionName(item: ItemHolder): String? {
            // Null when the item has no action data or no type.
            val action = item.action.action
            val actionContext = action?.data
            return actionContext?.type
        }

        /**
         * Puts a URL host into a standard form. Input containing ':' is parsed as IPv6, with or
         * without brackets, and printed in lowercase hex with the longest zero run compressed.
         * Other input is converted to ASCII with IDN, lowercased, and rejected if it contains a
         * forbidden character. Input that does not parse gives null.
         */
        @JvmStatic
        fun normalizeHost(s: String): String? {
            if (s.contains(":")) {
                val ipv6Address = when {
                    // Brackets are removed by passing only the inner range to parseIpv6.
                    s.startsWith("[") && s.endsWith("]") -> parseIpv6(1, s.length - 1, s)
                    else -> parseIpv6(0, s.length, s)
                } ?: return null
                val address = ipv6Address.address
                if (address.size == 16) {
                    // Find the longest run of zero groups to collapse into "::".
                    var longestRunOffset = -1
                    var longestRunLength = 0
                    var i = 0
                    while (i < address.size) {
                        val currentRunOffset = i
                        while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                            i += 2
                        }
                        val currentRunLength = i - currentRunOffset
                        // Only runs of two or more zero groups are collapsed, and the first run
                        // wins a tie. So 2001:db8:0:0:0:0:0:1 becomes "2001:db8::1", while a lone
                        // zero group stays as "0".
                        if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                            longestRunOffset = currentRunOffset
                            longestRunLength = currentRunLength
                        }
                        // Skips the group that ended the run; it cannot start another run.
                        i += 2
                    }
                    val hexBuffer = Buffer()
                    i = 0
                    while (i < address.size) {
                        if (i == longestRunOffset) {
                            hexBuffer.writeByte(':'.code)
                            i += longestRunLength
                            // A run that reaches the end needs a second colon, so all-zero-tail
                            // addresses end in "::". A leading run gets its second colon from the
                            // next group's separator.
                            if (i == 16) {
                                hexBuffer.writeByte(':'.code)
                            }
                        } else {
                            if (i > 0) {
                                hexBuffer.writeByte(':'.code)
                            }

                            // Each group is written without leading zeros, so 0x0db8 prints as
                            // "db8" and a zero group as "0".
                            hexBuffer.writeHexadecimalUnsignedLong(
                                (((address[i].toInt() and 0xff) shl 8) or
                                        (address[i + 1].toInt() and 0xff)).toLong(),
                            )
                            i += 2
                        }
                    }
                    return hexBuffer.readUtf8()
                } else if (address.size != 4) {
                    throw AssertionError("Invalid IPv6 address: '$s'")
                }
                return ipv6Address.hostAddress
            } else {
                try {
                    // IDN.toASCII turns Unicode labels into ASCII and throws
                    // IllegalArgumentException on invalid labels. Locale.US keeps lowercasing
                    // independent of the device locale.
                    val result = IDN.toASCII(s).lowercase(Locale.US)
                    if (result.isEmpty()) {
                        return null
                    }
                    for (c in 0 until result.length) {
                        val char = result[c].code
                        // Rejects control characters, non-ASCII characters and URL delimiter
                        // characters anywhere in the host.
                        if (char <= 31 || char >= 127 || " #%/:?@[\\]".indexOf(result[c]) != -1) {
                            return null
                        }
                    }
                    return result
                } catch (e: IllegalArgumentException) {
                    return null
                }
            }
        }

        @JvmStatic
        fun asStringOrNull(o: Any?): String? {
            // Only strings give a value, and they come back unchanged from toDisplayString. Every
            // other object, including numbers, gives null.
            return if (o != null && o is String) toDisplayString(o) else null
        }

        // Unsigned comparisons are done by flipping the sign bit.
        @JvmStatic
        fun parseUIntOrNull(s: String): UInt? {
            // Parses an unsigned 32-bit decimal. Returns null for empty input, any sign other than
            // a single leading '+', a non-digit, or a value above 4294967295.
            BravoUtils.checkRadix(10)
            val length = s.length
            if (length == 0) return null
            val firstChar = s[0]
            var index: Int
            // Only '+' may precede the digits, since the result is unsigned. A lone "+" and any
            // '-' give null.
            if (firstChar < '0') {
                index = 1
                if (length == 1 || firstChar != '+') return null
            } else {
                index = 0
            }
            var result = 0
            var limitBeforeMul = 119304647
            while (index < length) {
                val digit = Character.digit(s[index].code, 10)
                if (digit < 0) return null
                val flipped = result xor Int.MIN_VALUE
                // A cheaper, smaller limit is checked first. Only when it is exceeded is the exact
                // limit 4294967295 / 10 = 429496729 computed. Anything above that would overflow
                // on the multiply.
                if (flipped > (limitBeforeMul xor Int.MIN_VALUE)) {
                    // The limit has already been raised once, so exceeding it again means
                    // overflow.
                    if (limitBeforeMul != 119304647) return null
                    limitBeforeMul = ((-1L and 0xffffffffL) / (10L and 0xffffffffL)).toInt()
                    if (flipped > (limitBeforeMul xor Int.MIN_VALUE)) return null
                }
                // For "4294967295", nine digits give 429496729, which passes the exact limit.
                // Multiplying gives 4294967290 as unsigned bits, and adding 5 gives the maximum.
                val beforeAdding = result * 10
                result = beforeAdding + digit
                // Catches wraparound on the add. "4294967296" reaches 4294967290 and then wraps to
                // 0, which compares lower, so null is returned.
                if ((result xor Int.MIN_VALUE) < (beforeAdding xor Int.MIN_VALUE)) return null
                index++
            }
            // toUInt keeps the bits, so values above Int.MAX_VALUE, held as negative Ints, come
            // back correct.
            return result.toUInt()
        }

        // Unsigned comparisons are done by flipping the sign bit.
        @JvmStatic
        fun parseULongOrNull(s: String): ULong? {
            // The same algorithm for 64-bit values, accepting values up to 18446744073709551615
            // with the same rules on input.
            BravoUtils.checkRadix(10)
            val length = s.length
            if (length == 0) return null
            val firstChar = s[0]
            var index: Int
            if (firstChar < '0') {
                if (length == 1 || firstChar != '+') return null
                index = 1
            } else {
                index = 0
            }
            val radix = 10L
            var result = 0L
            var limitBeforeMul = 512409557603043100L
            while (index < length) {
                val digit = Character.digit(s[index].code, 10)
                if (digit < 0) return null
                val flipped = result xor Long.MIN_VALUE
                if (flipped > (limitBeforeMul xor Long.MIN_VALUE)) {
                    if (limitBeforeMul != 512409557603043100L) return null
                    if (radix < 0L) {
                        limitBeforeMul = if (Long.MAX_VALUE < (radix xor Long.MIN_VALUE)) 0L else 1L
                    } else {
                        // Unsigned ULong.MAX / 10 without unsigned division: (Long.MAX_VALUE / 10)
                        // shl 1 = 1844674407370955160. The remainder 15 is not below 10, so 1 is
                        // added, giving 1844674407370955161.
                        val quotient = (Long.MAX_VALUE / radix) shl 1
                        val correction = if (((-1L - quotient * radix) xor Long.MIN_VALUE) < (radix xor Long.MIN_VALUE)) 0 else 1
                        limitBeforeMul = quotient + correction
                    }
                    if (flipped > (limitBeforeMul xor Long.MIN_VALUE)) return null
                }
                val beforeAdding = result * radix
                result = (digit.toLong() and 0xffffffffL) + beforeAdding
                // Catches wraparound when adding the last digit, the same way as the Int version.
                if ((result xor Long.MIN_VALUE) < (beforeAdding xor Long.MIN_VALUE)) return null
                index++
            }
            // toULong keeps the bits, so results above Long.MAX_VALUE come back correct.
            return result.toULong()
        }

        @JvmStatic
        @Throws(GooglePlayServicesNotAvailableException::class)
        fun getRendererCreator(context: Context): MapCreator? {
            // Returns the cached maps creator. On the first call it checks Play services, builds
            // the creator from the dynamic module and asks it for a renderer code. On code 2 it
            // initialises the newer renderer, switching to the legacy module if the native library
            // fails to load. Finally it passes the module's resources to the creator. Remote
            // failures become MapException.
            Preconditions.checkNotNull(context)
            Log.d("d", "preferredRenderer: null")
            val mapCreator = cachedRenderer
            if (mapCreator == null) {
                val playServicesAvailability = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, 13400000)
                // Any non-zero availability status is thrown with that status attached.
                if (playServicesAvailability != 0) {
                    throw GooglePlayServicesNotAvailableException(playServicesAvailability)
                }
                // As a side effect this also loads and caches rendererContext, which the steps
                // below reuse.
                val creator = createRendererCreator(context, 0)
                // Cached before the remote calls, so later calls return this creator without
                // repeating setup.
                cachedRenderer = creator
                val rendererCode = try {
                    // The reply's int is read before the parcel is recycled.
                    val resultParcel = creator!!.zzJ(9, creator.zza())
                    val code = resultParcel.readInt()
                    resultParcel.recycle()
                    code
                } catch (e: RemoteException) {
                    throw MapException(e)
                }
                // Only when the creator reports code 2 is the newer renderer's native library
                // initialised.
                if (rendererCode == 2) {
                    try {
                        val latest = cachedRenderer
                        // The module context is wrapped so it can be passed through the creator's
                        // binder call as an object reference.
                        val wrapper = ObjectWrapper.wrap(getRendererContext(context, 0)!!)
                        val objParcel = latest!!.zza()
                        zzc.zzg(objParcel, wrapper)
                        latest.zzc(11, objParcel)
                    } catch (e: UnsatisfiedLinkError) {
                        Log.w("d", "Caught UnsatisfiedLinkError attempting to load the LATEST renderer's native library. Attempting to use the LEGACY renderer instead.")
                        // Must be cleared before createRendererCreator. getRendererContext returns
                        // any cached context whatever type is asked for, so without this the
                        // failed module would be reused.
                        rendererContext = null
                        cachedRenderer = createRendererCreator(context, 1)
                    } catch (e: RemoteException) {
                        throw MapException(e)
                    }
                }
                try {
                    val current = cachedRenderer
                    // Asks for type 0, but after a fallback the cached legacy context is what
                    // comes back.
                    val rendererCtx = getRendererContext(context, 0)!!
                    val resourcesWrapper = ObjectWrapper.wrap(rendererCtx.resources)
                    val resolverParcel = current!!.zza()
                    zzc.zzg(resolverParcel, resourcesWrapper)
                    resolverParcel.writeInt(18020000)
                    current.zzc(6, resolverParcel)
                } catch (e: RemoteException) {
                    throw MapException(e)
                }
                return cachedRenderer
            }

            return mapCreator
        }

        @JvmStatic
        fun getRendererContext(context: Context, rendererType: Int): Context? {
            // The cache ignores rendererType: the first successful load decides the module for all
            // later calls. A null result is stored too, so a failed load is retried on the next
            // call.
            val current = rendererContext
            return if (current == null) {
                // Type 1 selects the legacy module, and every other value selects the core module.
                val moduleId =
                    if (rendererType == 1) "com.google.android.gms.maps_legacy_dynamite" else "com.google.android.gms.maps_core_dynamite"
                val loaded: Context? = try {
                    // Fallback chain: the requested module, then maps_dynamite, then the Play
                    // services package context. It ends in null if that package is missing.
                    DynamiteModule.load(context, DynamiteModule.PREFER_REMOTE, moduleId).moduleContext
                } catch (e: Exception) {
                    if (moduleId != "com.google.android.gms.maps_dynamite") {
                        try {
                            Log.d("d", "Attempting to load maps_dynamite again.")
                            DynamiteModule.load(context, DynamiteModule.PREFER_REMOTE, "com.google.android.gms.maps_dynamite").moduleContext
                        } catch (retryError: Exception) {
                            Log.e("d", "Failed to load maps module, use pre-Chimera", retryError)
                            try {
                                context.createPackageContext("com.google.android.gms", 3)
                            } catch (notFound: PackageManager.NameNotFoundException) {
                                null
                            }
                        }
                    } else {
                        Log.e("d", "Failed to load maps module, use pre-Chimera", e)
                        try {
                            context.createPackageContext("com.google.android.gms", 3)
                        } catch (notFound: PackageManager.NameNotFoundException) {
                            null
                        }
                    }
                }
                rendererContext = loaded
                loaded
            } else {
                current
            }
        }

        @JvmStatic
        fun createRendererCreator(context: Context, rendererType: Int): MapCreator? {
            // Loads CreatorImpl from the renderer module's class loader, creates it with its
            // no-argument constructor and wraps it as a MapCreator. Reflection failures become
            // IllegalStateException naming the class.
            Log.i("d", "Making Creator dynamically")
            // Throws NullPointerException when no renderer context could be loaded.
            val classLoader = getRendererContext(context, rendererType)!!.classLoader
            val instance: Any? = try {
                Preconditions.checkNotNull(classLoader)
                val creatorClass = classLoader.loadClass("com.google.android.gms.maps.internal.CreatorImpl")
                try {
                    creatorClass.newInstance()
                } catch (e: InstantiationException) {
                    throw IllegalStateException("Unable to instantiate the dynamic class " + creatorClass.name, e)
                } catch (e: IllegalAccessException) {
                    throw IllegalStateException("Unable to call the default constructor of " + creatorClass.name, e)
                }
            } catch (e: ClassNotFoundException) {
                throw IllegalStateException("Unable to find dynamic class com.google.android.gms.maps.internal.CreatorImpl", e)
            }
            val binder = instance as IBinder?
            return if (binder == null) {
                null
            } else {
                // An in-process binder yields its local interface directly; otherwise calls go
                // through a proxy on the binder.
                val localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.ICreator")
                localInterface as? MapCreator ?: MapCreator(binder, "com.google.android.gms.maps.internal.ICreator")
            }
        }

        @JvmStatic
        fun isNotDemoMode(): Boolean {
            // Reads the app id from AppIdentity, not the config appId that isSessionDemo reads.
            return AppIdentity.getAppId() != "YOUR_APP_ID"
        }

        @JvmStatic
        fun isDemoMode(): Boolean {
            return AppIdentity.getAppId() == "YOUR_APP_ID"
        }

        @JvmStatic
        fun isDemoWithoutSession(): Boolean {
            // Demo app id, but the session id is not the placeholder.
            return isDemoMode() && !isSessionDemo()
        }

        @JvmStatic
        fun asJsonDecoder(currentState: Decoder): JsonDecoder {
            // Fails for any format other than JSON, naming the actual decoder class.
            return currentState as? JsonDecoder ?: throw IllegalStateException(
                "This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got "
                        + currentState::class
            )
        }

        @JvmStatic
        fun asJsonEncoder(encoder: Encoder): JsonEncoder {
            return encoder as? JsonEncoder ?: throw IllegalStateException(
                "This serializer can be used only with Json format.Expected Encoder to be JsonEncoder, got "
                        + encoder::class
            )
        }

        /**
         * Throws NullPointerException with the given message, which may itself be null.
         */
        @JvmStatic
        fun checkNotNull(
            reference: Any?,
            errorMessage: String?
        ) {
            if (reference == null) {
                throw NullPointerException(errorMessage)
            }
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    // Only IOException is swallowed; runtime exceptions from close still
                    // propagate.
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        @JvmStatic
        fun parseIpv6(start: Int, end: Int, s: String): InetAddress? {
            // Parses the text between start and end into 16 bytes: hex groups separated by ':', at
            // most one "::", and an optional dotted IPv4 tail. b counts the bytes written,
            // compress records where "::" fell, and groupOffset marks where the current group's
            // text starts. Malformed input gives null.
            var i = start
            val address = ByteArray(16)
            var b = 0
            var compress = -1
            var groupOffset = -1
            while (i < end) {
                // Any input left once all 16 bytes are filled makes the address invalid.
                if (b == 16) return null
                // A "::" at the very start is also handled here, before any group has been read.
                if (i + 2 <= end && s.startsWith("::", i)) {
                    if (compress != -1) return null
                    // Reserves one zero group, so "::" always stands for at least one group; a
                    // second "::" is rejected.
                    b += 2
                    compress = b
                    // A trailing "::" ends parsing, and the zero groups are filled in after the
                    // loop.
                    if (i + 2 == end) break
                    groupOffset = i + 2
                } else {
                    // After the first group, each group must be preceded by ':'. A '.' there
                    // instead means the previous group was the first octet of an IPv4 tail.
                    if (b != 0) {
                        if (!s.startsWith(":", i)) {
                            if (s.startsWith(".", i)) {
                                // An embedded IPv4 address takes the place of the last group.
                                var addressOffset = b - 2
                                val ipv4Start = addressOffset
                                // Scanning restarts at the previous group's text, so that group is
                                // parsed again as the first decimal octet.
                                var pos = groupOffset
                                while (pos < end) {
                                    if (addressOffset == 16) return null
                                    if (addressOffset != ipv4Start) {
                                        if (s[pos] != '.') return null
                                        pos++
                                    }
                                    var x = 0
                                    var index = pos
                                    while (index < end) {
                                        val c = s[index]
                                        if (c < '0' || c > '9') break
                                        // A multi-digit octet may not start with zero, so "01" is
                                        // rejected.
                                        if (x == 0 && pos != index) return null
                                        x = x * 10 + c.code - '0'.code
                                        if (x > 255) return null
                                        index++
                                    }
                                    // Each octet needs at least one digit, so "1.2..3" is
                                    // rejected.
                                    if (index - pos == 0) return null
                                    address[addressOffset] = x.toByte()
                                    addressOffset++
                                    pos = index
                                }
                                // Exactly four octets must have been written after the overwrite
                                // point, or the address is rejected.
                                if (addressOffset == b + 2) {
                                    b += 2
                                    break
                                }
                            }
                            return null
                        }
                        // Skips the ':' between groups.
                        i++
                    }
                    groupOffset = i
                }
                i = groupOffset
                var value = 0
                while (i < end) {
                    // parseHexDigit accepts both upper and lower case digits and returns -1 at the
                    // first other character, which ends the group.
                    val hexDigit = s[i].parseHexDigit()
                    if (hexDigit == -1) break
                    value = (value shl 4) + hexDigit
                    i++
                }
                val groupLength = i - groupOffset
                // A group needs one to four hex digits; an empty group or "12345" is rejected.
                if (groupLength == 0 || groupLength > 4) return null
                // The group is stored high byte first: "db8" gives bytes 0x0d and 0xb8.
                address[b++] = (value ushr 8 and 0xff).toByte()
                address[b++] = (value and 0xff).toByte()
            }
            // Without "::", all eight groups must be present to fill 16 bytes.
            if (b != 16) {
                if (compress == -1) return null
                val movedLength = b - compress
                // Moves the groups written after "::" to the end and zero-fills the gap. For
                // "1::2": b=6, compress=4, so bytes 4..5 go to 14..15 and bytes 4..13 become zero.
                System.arraycopy(address, compress, address, 16 - movedLength, movedLength)
                Arrays.fill(address, compress, (16 - b) + compress, 0.toByte())
            }
            // A raw 16-byte address needs no name lookup. An IPv4-mapped address comes back as a
            // 4-byte address.
            return InetAddress.getByAddress(address)
        }

        @JvmStatic
        fun loadBravoVariables(): ArrayList<BravoVariable> {
            // Reads every entry of the "bravo_variables_prefs" preferences into name and value
            // pairs, in the order the preferences map iterates.
            val sharedPref: SharedPreferences =
                AppServices.context().getSharedPreferences("bravo_variables_prefs", Context.MODE_PRIVATE)
            val set = ArrayList<BravoVariable>()
            val entries = sharedPref.all.entries

            for ((key, value1) in entries) {
                // Every stored value must be a String; any other type throws ClassCastException.
                val value = value1 as String
                set.add(BravoVariable(key, value))
            }

            return set
        }

        @JvmStatic
        fun normalizeWholeNumber(o: Any?): Any? = when {
            // Only whole-valued Doubles are converted, so 3.0 goes through roundDoubleToInt and
            // 3.5 is returned unchanged. Floats pass through.
            o is Double && o % 1.0 == 0.0 -> o.roundToInt()
            else -> o
        }


        @JvmStatic
        fun toDisplayString(o: Any?): String {
            // Null becomes an empty string, 2.0 prints as "2", and 2.5 prints as "2.5".
            return when {
                o == null -> ""
                o is String -> o
                o is Int -> o.toString()
                // Whole-valued Float and Double go through the rounding helpers instead of
                // toString, which would print a ".0" suffix.
                o is Float -> if (o % 1 == 0f) o.roundToInt().toString() else o.toString()
                o is Double -> if (o % 1.0 == 0.0) o.roundToInt().toString() else o.toString()
                // Arrays print their contents instead of the identity string.
                o is Array<*> -> o.contentToString()
                else -> o.toString()
            }
        }

        @JvmStatic
        fun getInputText(item: ItemHolder): String {
            val menuEntry = item.action;
            val binding = item.binding;
            // Select and stateful-set inputs read their stored value. Every other type reads the
            // bound view's text, or an empty string without a binding.
            return when (menuEntry.type) {
                "component:input-select",
                "component:input-stateful-set" -> toDisplayString(menuEntry.value)

                else -> binding?.text?.toString() ?: ""
            }
        }


        @JvmStatic
        fun isMenuHidden(page: Page?): Boolean {
            // Parsed as (tag match) || hideTabMenu. True when a tag contains "nomenu" or
            // hideTabMenu is true; a null page gives false.
            return page != null && hasTagContaining(page, "nomenu") || page?.hideTabMenu ?: false
        }

        @JvmStatic
        fun isAlwaysRefresh(page: Page?): Boolean {
            // The refresh field must equal "always" exactly, while the tag is matched by
            // case-insensitive containment.
            return (page != null && hasTagContaining(page, "refresh:always")) || page?.refresh == "always"
        }

        @JvmStatic
        fun hasTagContaining(page: Page, tag: String): Boolean {
            // Matches any tag that contains the text, ignoring case, not only tags that start with
            // it.
            return page.tags?.firstOrNull { it.contains(tag, ignoreCase = true) } != null
        }

        @JvmStatic
        fun hasTagIgnoreCase(page: Page, s: String): Boolean {
            // Unlike hasTagContaining, the whole tag must equal the text, ignoring case.
            return page.tags?.firstOrNull { it.equals(s, ignoreCase = true) } != null
        }

        @JvmStatic
        fun getComponentId(item: ItemHolder): String? {
            val menuEntry = item.action
            val id = menuEntry.id
            return id
        }


        @JvmStatic
        fun isLoginPage(page: Page): Boolean {
            return page.type == "page:login"
        }

        @JvmStatic
        fun isMenuPage(page: Page): Boolean? {
            // Null when the page has no type.
            return page.type?.let { it.startsWith("menu:", ignoreCase = true) }
        }

        @JvmStatic
        fun needsLoadingState(page: Page): Boolean {
            // Pages whose content is already rendered, or that have no remote link with text,
            // never show a loading state.
            if (page.isRenderedPageContent || !hasValidLink(page)) {
                return false
            }
            // When a body is present and the page is not always-refresh, loading is skipped unless
            // a menu entry with text exists before startup is handled, or the page came from a
            // go-to-response action.
            if (!isAlwaysRefresh(page) && page.body != null) {
                // For a page with a body and an item whose value has text, loading is still
                // skipped once DeepLinkHandler.startupHandled is set, unless the page came from a
                // go-to-response action.
                val menuEntry = FormInputs.itemsByKey(page.id)?.find {
                    CommonUtils.hasText(toDisplayString(it.action.value))
                }
                if (menuEntry == null || DeepLinkHandler.startupHandled) {
                    if (!page.fromGoToResponseAction) {
                        return false
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun createFragmentFor(
            page: Page,
            hasToolbar: Boolean? = false,
            tabIndex: Int? = 0
        ): MenuFragment {
            // Only "page:swipe" pages get the tabbed fragment. Both kinds receive the same page,
            // visibility and tab settings.
            return if (page.type == "page:swipe") {
                ToolbarTabsFragment()
            } else if (page.type == "page:web") {
                // Web pages also receive the page's remote URL, which may be null.
                app.fragments.WebFragment().apply { url = page.params?.remoteUrl }
            } else {
                BravoFragment()
            }.apply {
                this.page = page
                // A new fragment is always created with hidden false.
                this.hidden = false
                this.hasToolbar = hasToolbar
                this.tabIndex = tabIndex
            }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getComponentValue(item: ItemHolder): Any? {
            // Produces the value sent for a form component, chosen by its type. Stateful sets give
            // bound values, toggles give "true" or "false" strings, hidden and select inputs are
            // normalised to whole numbers, and dates are reformatted from the bound text.
            val entry = item.action
            val type = entry.type
            val binding = item.binding

            if (type != null) {
                when (type) {
                    "component:stateful-set" -> {
                        return ComponentBinder.bind(entry)
                    }

                    "component:input-stateful-set" -> {
                        when (entry.details?.selectionMode) {
                            "single" -> {
                                // Marks the first active holder as selected and returns its id
                                // with the bound value. Null if the group is missing or none is
                                // active.
                                return (FormInputs.singleSelection.get(entry.details?.key) as List<ComponentHolder>?)
                                    ?.find { it.action.state == "active" }
                                    ?.let {
                                        it.selected = true
                                        // Each selection is paired as the holder's id with its
                                        // bound value.
                                        common.GradientColors(it.action.id, ComponentBinder.bind(it.action))
                                    }
                            }

                            "multiple" -> {
                                val multipleSelectionValues =
                                    FormInputs.multipleSelection.get(entry.details?.key) as List<ComponentHolder>?
                                val selectedValues = arrayListOf<Any>()

                                // A missing group gives null, while a group with no active holder
                                // gives an empty list.
                                if (multipleSelectionValues == null) {
                                    return null
                                }
                                multipleSelectionValues.forEach {
                                    if (it.action.state == "active") {
                                        it.selected = true
                                        selectedValues.add(
                                            common.GradientColors(
                                                it.action.id,
                                                ComponentBinder.bind(it.action)
                                            )
                                        )
                                    }
                                }
                                return selectedValues
                            }

                            else -> {
                                return ComponentBinder.bind(entry)
                            }
                        }
                    }

                    "component:input-checkbox" -> {
                        val isSelected = entry.state == "active"
                        // Yields "true", "false", or "null" when unset.
                        return "$isSelected"
                    }

                    "component:input-hidden" -> {
                        return normalizeWholeNumber(entry.value)
                    }

                    "component:input-select" -> {
                        return normalizeWholeNumber(entry.value)
                    }

                    "component:input-slider" -> {
                        val inputValue = entry.sliderValue
                        // A null slider value becomes the text "null".
                        return "$inputValue"
                    }

                    "component:input-switch" -> {
                        val isSelected = entry.state == "active"
                        return "$isSelected"
                    }

                    "component:input-calendar" -> {
                        val starts = entry.details?.startDate
                        // A missing start date becomes the text "null".
                        return starts.toString()
                    }

                    "component:input-date" -> {
                        val text = binding?.text
                        // Without a binding, normalizeDate receives the text "null".
                        return DateFormatter.normalizeDate("$text")
                    }

                    "component:date" -> {
                        // With no binding this is the text "null", which then fails to parse and
                        // is returned as is.
                        val rawData = "${binding?.text}"
                        val rawFormat: Any = rawData
                        val storedFormat = entry.format
                        // Parses with the device's short date format and re-emits in a fixed
                        // ISO-style pattern. Unparseable text is sent unchanged.
                        val format = android.text.format.DateFormat.getDateFormat(AppServices.context()) as SimpleDateFormat
                        val pattern = format.toLocalizedPattern()
                        val originalFormat = SimpleDateFormat(pattern, Locale.getDefault())
                        val newPattern = if (storedFormat == "datetime") {
                            "yyyy-MM-dd'T'HH:mm:ss'Z'"
                        } else {
                            "yyyy-MM-dd"
                        }
                        val newFormat = SimpleDateFormat(newPattern, Locale.getDefault())
                        // The 'Z' marks UTC, so a date and time is given in UTC.
                        if (storedFormat == "datetime") newFormat.timeZone = TimeZone.getTimeZone("UTC")
                        try {
                            // With a device pattern of dd/MM/yyyy, "04/03/2024" gives
                            // "2024-03-04". In datetime mode the parsed local midnight is printed
                            // in UTC, so the time part shifts by the device's offset.
                            return newFormat.format(originalFormat.parse(rawData))
                        } catch (e: ParseException) {
                            Logger3.tree.log(
                                "Error parsing date %s: %s. Sending date as is",
                                rawFormat,
                                e.localizedMessage
                            )
                            return rawFormat
                        }
                    }

                    "component:stateful-lottie" -> {
                        val selected = entry.isActive
                        return "$selected"
                    }

                    "GROUPED_COMPONENT" -> {
                        // Grouped components return their stored value without any conversion.
                        return entry.value
                    }

                    "component:input-stateful-lottie" -> {
                        val selected = entry.isActive
                        return "$selected"
                    }
                }
            }

            // Unknown or null types fall back to the bound text, or null without a binding.
            return binding?.text?.toString()
        }

        @JvmStatic
        fun findLoadingPage(page: Page): Page? {
            val key = page.states?.loading
            // The page named by states.loading is tried first. The search over all pages runs only
            // when that finds nothing, and it returns the first match in list order, or null.
            var loadingPage = BravoUtils.findEntry(key)
            if (loadingPage == null) {
                // Falls back to the first page with a tag equal to "state:loading" or a status of
                // "loading", ignoring case.
                loadingPage = BravoApp.appConfig?.appData?.pageList?.pages?.find {
                    hasTagIgnoreCase(it, "state:loading") || it.state.equals("loading", ignoreCase = true)
                }
            }
            return loadingPage
        }

        @JvmStatic
        fun countRenderedItems(page: Page, context: Context): Int {
            // Estimates a page's height as the sum of resolveWidth over its body blocks' styles,
            // plus measured text height for blocks with gradient styles and the top bar's resolved
            // size. Two blocks of 200 and 300 with a 56 bar give 556. applyPageBackground uses
            // this as a modal page's fallback height.
            var itemsCount = 0
            page.body?.forEach { block ->
                val style = BravoUtils.findStyle(block.styleId, false)
                // Blocks whose style cannot be found add nothing, and no caption height is added
                // for them either.
                itemsCount += style?.let {
                    resolveWidth(it, block.tags?.let { elements -> elements.isFullscreen() } ?: false)
                } ?: 0
                if (style != null && hasGradient(style)) {
                    val captionSize = resolveFixedWidth(style)
                    val width = resolveWidth(style, block.tags?.let { elements -> elements.isFullscreen() } ?: false)
                    itemsCount += measureTextHeight(block, context, page.id, captionSize, width)
                }
            }

            // The top bar adds its resolved width only when its style is found.
            itemsCount += (page.topBar?.let { topBar ->
                BravoUtils.findStyle(topBar.styleId, false)?.let {
                    resolveWidth(
                        it,
                        topBar.tags?.let { elements -> elements.isFullscreen() }
                            ?: false
                    )
                }
            }
                ?: 0)

            return itemsCount
        }

        @JvmStatic
        fun isLoginOrAuthPage(page: Page?): Boolean {
            // Side effect: marks the current page as shown before the result is computed.
            if (page != null && isCurrentPage(page)) {
                DeepLinkHandler.currentPageShown = true
            }
            // postLogin counts both as the Boolean true and as the string "true".
            return (page != null && isCurrentPage(page)) || (page != null && isLoginPage(page)) || DeepLinkHandler.usingCachedPage || when (page?.postLogin) {
                // When DeepLinkHandler.usingCachedPage is set, the result is true for any page,
                // including null.
                true,
                "true" -> true

                else -> page != null && hasTagContaining(page, "post-login")
            }
        }

        /**
         * Both overloads map to the same JVM signature, so the nullable one gets its own name for
         * Java callers.
         */
        @JvmStatic @JvmName("isResizablePopupOrNull")
        fun isResizablePopup(page: Page?): Boolean = page != null && isResizablePopup(page)

        @JvmStatic
        fun isResizablePopup(page: Page): Boolean {
            // Needs both the popup type and modalResizable true in the page style, which is looked
            // up with the preview flag false.
            return getPopupFlag(page) == true && BravoUtils.findStyle(page.styleId, false)?.modalResizable == true
        }

        @JvmStatic
        fun isCurrentPage(page: Page): Boolean {
            // When findEntryWithPayload returns null, only a page with a null id matches.
            return page.id == BravoUtils.findEntryWithPayload()?.id
        }

    }

}
