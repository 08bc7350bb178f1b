package app.salto

import app.util.ActionUtils
import app.util.ActionUtils
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import binder.ActionAnimatorListener
import app.preview.render.ComponentBinder
import app.bravo.util.BravoUtils
import client.HttpClientProvider
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.tormenix.previewer.BravoApp
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import events.CloseAction
import events.CustomAction
import app.media.gif.MultiServiceFactory
import app.map.util.MapSupport
import app.page.ActionContext
import app.page.Page
import network.HttpRequestBuilder
import permission.Permission
import permission.PermissionObserver
import app.deeplink.AppPrefs
import preview.PreviewUtil
import app.remoteconfig.RemoteConfigFetcher
import request.PermissionRequest
import request.RetainedHelper
import app.helpers.AppUtils
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import binder.ActionAnimatorListener
import client.HttpClientProvider
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import events.CloseAction
import events.CustomAction
import app.media.gif.MultiServiceFactory
import network.HttpRequestBuilder
import permission.Permission
import permission.PermissionObserver
import app.deeplink.AppPrefs
import preview.PreviewUtil
import app.remoteconfig.RemoteConfigFetcher
import request.PermissionRequest
import request.RetainedHelper
import app.helpers.AppUtils

/**
 * Top-level state shared by every caller; fetchMobileKey reads subdomain and deviceId and writes
 * digitalKey.
 */
var previewUtil: PreviewUtil? = null
var subdomain: String? = null
var deviceId: String? = null
var loaded = false
var digitalKey: String? = null


fun readCountriesJson(context: Context): String? {
    return try {
        // use closes the reader; a missing or unreadable asset gives null rather than an
        // exception.
        context.assets.open("countries.json").bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}


/**
 * Stored as a 4-byte int; any nonzero value reads as true.
 */
fun Parcel.readBoolean(header: Int): Boolean {
    readAndCheckSize(header, 4)
    return this.readInt() != 0
}

fun Parcel.readByte(header: Int): Byte {
    readAndCheckSize(header, 4)
    // Only the low 8 bits survive, so 0x1FF reads as -1.
    return this.readInt().toByte()
}

fun Parcel.readDoubleObject(header: Int): Double? {
    val size: Int = readSize(header)
    // Size 0 stands for null; any other size must be exactly 8 or checkExactSize throws.
    if (size == 0) {
        return null
    }
    checkExactSize(size, 8)
    return this.readDouble()
}

fun Parcel.readFloat(header: Int): Float {
    readAndCheckSize(header, 4)
    return this.readFloat()
}

fun Parcel.readFloatObject(header: Int): Float? {
    val size: Int = readSize(header)
    if (size == 0) {
        return null
    }
    checkExactSize(size, 4)
    return this.readFloat()
}

fun Parcel.readBinder(header: Int): IBinder? {
    val size: Int = readSize(header)
    // Taken after readSize, so it marks the payload start even when the size came from an extra
    // int.
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }
    val readStrongBinder = this.readStrongBinder()
    // Jumping to start plus declared size leaves the parcel at the next field however many bytes
    // the inner read used.
    this.setDataPosition(size + dataPosition)
    return readStrongBinder
}

fun Parcel.readInt(header: Int): Int {
    readAndCheckSize(header, 4)
    return this.readInt()
}

fun Parcel.readIntegerObject(header: Int): Int? {
    val size: Int = readSize(header)
    if (size == 0) {
        return null
    }
    checkExactSize(size, 4)
    return this.readInt()
}

fun Parcel.readLong(header: Int): Long {
    readAndCheckSize(header, 8)
    return this.readLong()
}

fun Parcel.readLongObject(header: Int): Long? {
    val size: Int = readSize(header)
    if (size == 0) {
        return null
    }
    checkExactSize(size, 8)
    return this.readLong()
}

// A header whose upper 16 bits are not all set carries the size there; otherwise the size follows as an int.
fun Parcel.readSize(header: Int): Int {
    // Example: header 0x00080003 has upper bits 0x0008, so the size is 8; header 0xFFFF0003 has
    // all upper bits set, so the size is the next int and the read position moves past it.
    return if ((header and -0x10000) != -0x10000) (header ushr 16) else this.readInt()
}

fun Parcel.skipUnknownField(header: Int) {
    val size: Int = readSize(header)
    // Moves past the payload without reading it; a size of 0 leaves the position unchanged.
    this.setDataPosition(this.dataPosition() + size)
}


fun requestPermissions(
    target: Any,
    helperProvider: (Any) -> Any,
    permissions: Array<Permission>,
    requestCode: Int,
    observer: PermissionObserver,
    callback: (Any) -> Any,
) {
    permissions.joinToString()
    permissions.forEach { permission -> observer.onRequested(permission) }

    val pendingRequest = MultiServiceFactory.getInstance().pendingRequest
    // List equality is order-sensitive, so the same permissions in another order start a separate
    // request.
    if (pendingRequest != null && pendingRequest.permissions == permissions.toList()) {
        permissions.joinToString()
        pendingRequest.callbacks.add(callback)
        return
    }

    val newRequest = PermissionRequest(permissions.toList(), requestCode, mutableListOf(callback))
    // Only the first request launches; later distinct requests wait in the queue.
    if (pendingRequest == null) {
        MultiServiceFactory.getInstance().pendingRequest = newRequest
        (helperProvider(target) as RetainedHelper).launch(newRequest)
    } else {
        if (pendingRequest.requestCode == requestCode) {
            // Keeps a queued request's code apart from the pending one's: pending 5 and new 5
            // queue as 6.
            newRequest.requestCode = requestCode + 1
        }
        val requestQueue = MultiServiceFactory.getInstance().requestQueue
        synchronized(requestQueue.c) {
            requestQueue.b.add(newRequest)
        }
    }
}


fun CustomAction.getTextValue(): String? {
    return this.data?.details?.text
}


fun Parcel.readObjectHeader(): Int {
    val header: Int = this.readInt()
    val size: Int = readSize(header)
    val dataPosition: Int = this.dataPosition()
    // the low 16 bits of the header hold the object header id
    if (header.toChar().code != 0x4F45) {
        throw C3.s_2("Expected object header. Got 0x" + Integer.toHexString(header), this)
    }
    // A size large enough to wrap the int sum makes end smaller than the start, so the first test
    // catches overflow and the second catches a size past the data. The returned end is what
    // checkParcelEnd expects once all fields are read.
    val end: Int = size + dataPosition
    if (end < dataPosition || end > this.dataSize()) {
        throw C3.s_2(androidx.compose.foundation.text.a_2.h(dataPosition, end, "Size read is invalid start=", " end="), this)
    }
    return end
}

fun verifyIdToken(
    token: com.auth0.android.request.internal.e,
    options: RemoteConfigFetcher,
) {
    val verified = (options.secondary as a0.b_2?)?.let { verifier ->
        val algorithms = verifier.a
        val algorithm = token.d
        // "none" is refused even when the allowed list contains it.
        if (!algorithms.contains(algorithm) || "none".equals(algorithm, ignoreCase = true)) {
            val message = if (algorithms.size == 1) {
                "Signature algorithm of \"" + algorithm + "\" is not supported. Expected the ID token to be signed with " + algorithms[0] + "."
            } else {
                "Signature algorithm of \"" + algorithm + "\" is not supported. Expected the ID token to be signed with any of " + algorithms + "."
            }
            throw a0.p(message)
        }
        val signature = verifier.b
        val parts = token.c
        // The signed content is the first two parts joined by a dot; the third part is the
        // URL-safe Base64 signature.
        val content = (parts[0] + "." + parts[1]).toByteArray(Charsets.UTF_8)
        var valid = false
        try {
            val signatureBytes = Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_WRAP)
            signature.update(content)
            valid = signature.verify(signatureBytes)
        } catch (e: Exception) {
            // a signature that cannot be decoded or checked counts as invalid
        }
        if (!valid) {
            throw a0.s_2("Invalid ID token signature.")
        }
        Unit
    }

    // verified is null only when options.secondary was null, so a missing verifier fails before
    // any claim is checked.
    verified ?: throw a0.E_2("Signature Verifier should not be null")

    val issuer = token.g
    // Claims are checked in a fixed order and the first failure throws, so a token failing several
    // checks reports only the earliest.
    if (TextUtils.isEmpty(issuer)) {
        throw a0.u_2("Issuer (iss) claim must be a string present in the ID token")
    } else {
        val expectedIssuer = options.registry as String
        if (issuer != expectedIssuer) {
            throw a0.t_2("Issuer (iss) claim mismatch in the ID token, expected \"" + expectedIssuer + "\", found \"" + issuer + "\"")
        } else if (TextUtils.isEmpty(token.f)) {
            throw a0.F_2("Subject (sub) claim must be a string present in the ID token")
        } else {
            val audience = token.o
            if (audience.isEmpty()) {
                throw a0.d_2("Audience (aud) claim must be a string or array of strings present in the ID token")
            } else {
                val expectedAudience = options.primary as String
                if (!audience.contains(expectedAudience)) {
                    throw a0.c("Audience (aud) claim mismatch in the ID token; expected \"" + expectedAudience + "\" but was not one of \"" + audience + "\"")
                } else {
                    val instance = Calendar.getInstance()
                    // options.random, when set, replaces the clock as the current time.
                    val now = (options.random as Date?) ?: instance.time
                    val expiresAt = token.l
                    if (expiresAt == null) {
                        throw a0.n_2("Expiration Time (exp) claim must be a number present in the ID token")
                    } else {
                        instance.time = expiresAt
                        // Field 13 is Calendar.SECOND, giving 60 seconds of leeway. Example: exp
                        // at 1000 s still passes at 1059 s.
                        instance.add(13, 60)
                        val expiration = instance.time
                        if (now.after(expiration)) {
                            throw a0.q_2("Expiration Time (exp) claim error in the ID token; current time (" + now.time / 1000 + ") is after expiration time (" + expiration.time / 1000 + ")")
                        } else if (token.k == null) {
                            throw a0.o_2("Issued At (iat) claim must be a number present in the ID token")
                        } else {
                            // The nonce is checked only when an expected nonce is supplied.
                            if ((options.listeners as String?) != null) {
                                val nonce = token.h
                                if (TextUtils.isEmpty(nonce)) {
                                    throw a0.x_2("Nonce (nonce) claim must be a string present in the ID token")
                                }
                                if ((options.listeners as String) != nonce) {
                                    throw a0.w_2("Nonce (nonce) claim mismatch in the ID token; expected \"" + (options.listeners as String) + "\", found \"" + nonce + "\"")
                                }
                            }
                            val organization = options.scope as String?
                            if (organization != null) {
                                val pattern = "org_"
                                // An expected value starting with "org_" is matched against org_id
                                // exactly; any other value is lowercased with Locale.ROOT and
                                // matched against org_name as stored, so "MyTeam" matches
                                // "myteam".
                                if (organization.startsWith(pattern, ignoreCase = false)) {
                                    val organizationId = token.i
                                    if (TextUtils.isEmpty(organizationId)) {
                                        throw a0.A_2("Organization Id (org_id) claim must be a string present in the ID token")
                                    } else if (organization != organizationId) {
                                        throw a0.z_2("Organization Id (org_id) claim mismatch in the ID token; expected \"" + organization + "\", found \"" + organizationId + "\"")
                                    }
                                } else {
                                    val organizationName = token.j
                                    if (TextUtils.isEmpty(organizationName)) {
                                        throw a0.C_2("Organization Name (org_name) claim must be a string present in the ID token")
                                    }
                                    val lowercaseOrganization = organization.lowercase(Locale.ROOT)
                                    if (lowercaseOrganization != organizationName) {
                                        throw a0.B_2("Organization Name (org_name) claim mismatch in the ID token; expected \"" + organization + "\", found \"" + organizationName + "\"")
                                    }
                                }
                            }
                            // azp is required only when aud has more than one value, and it must
                            // equal the expected audience.
                            if (audience.size > 1) {
                                val authorizedParty = token.m
                                if (TextUtils.isEmpty(authorizedParty)) {
                                    throw a0.h("Authorized Party (azp) claim must be a string present in the ID token when Audience (aud) claim has multiple values")
                                }
                                if (expectedAudience != authorizedParty) {
                                    throw a0.g("Authorized Party (azp) claim mismatch in the ID token; expected \"" + expectedAudience + "\", found \"" + authorizedParty + "\"")
                                }
                            }
                            if ((options.executor as Int?) != null) {
                                val authTime =
                                    token.n ?: throw a0.f("Authentication Time (auth_time) claim must be a number present in the ID token when Max Age (max_age) is specified")
                                instance.time = authTime
                                val maxAge = options.executor as Int
                                instance.add(
                                    13,
                                    maxAge
                                )
                                // The limit is auth_time plus max_age plus 60 seconds. Example:
                                // max_age 300 rejects once 360 seconds have passed since
                                // auth_time.
                                instance.add(13, 60)
                                val lastAuthLimit = instance.time
                                if (now.after(lastAuthLimit)) {
                                    throw a0.e("Authentication Time (auth_time) claim in the ID token indicates that too much time has passed since the last end-user authentication. Current time (" + now.time / 1000 + ") is after last auth at (" + lastAuthLimit.time / 1000 + ")")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}


fun Parcel.checkExactSize(size: Int, expected: Int) {
    if (size != expected) {
        val hexString = Integer.toHexString(size)
        throw C3.s_2(androidx.compose.foundation.text.a_2.s(androidx.compose.foundation.text.a_2.t(expected, size, "Expected size ", " got ", " (0x"), hexString, ")"), this)
    }
}

/**
 * Same check as checkExactSize, but it reads the size from the header itself.
 */
fun Parcel.readAndCheckSize(header: Int, expected: Int) {
    val size: Int = readSize(header)
    if (size != expected) {
        val hexString = Integer.toHexString(size)
        throw C3.s_2(androidx.compose.foundation.text.a_2.s(androidx.compose.foundation.text.a_2.t(expected, size, "Expected size ", " got ", " (0x"), hexString, ")"), this)
    }
}

fun isSlideMenu(): Boolean {
    // Both "menu:slide" and "menu:side" count as a slide menu.
    return getMenuType() == "menu:slide" || getMenuType() == "menu:side"
}

fun <T> T?.requireNonNull() {
    if (this == null) {
        throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}


/**
 * The payload is a byte array holding the unscaled value as big-endian two's complement, then an
 * int scale. Example: bytes 0x04 0xD2 with scale 2 give 1234 at scale 2, i.e. 12.34.
 */
fun Parcel.readBigDecimal(header: Int): BigDecimal? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val unscaledBytes = this.createByteArray()
    val scale = this.readInt()
    this.setDataPosition(dataPosition + size)
    return BigDecimal(
        BigInteger(unscaledBytes),
        scale
    )
}

fun Parcel.readBundle(header: Int): Bundle? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val readBundle = this.readBundle()
    this.setDataPosition(dataPosition + size)
    return readBundle
}


fun Parcel.readByteArray(header: Int): ByteArray? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val createByteArray = this.createByteArray()
    this.setDataPosition(dataPosition + size)
    return createByteArray
}

fun Parcel.readIntArray(header: Int): IntArray? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val createIntArray = this.createIntArray()
    this.setDataPosition(dataPosition + size)
    return createIntArray
}

fun Parcel.readParcelable(header: Int, creator: Parcelable.Creator<*>): Parcelable? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val parcelable = creator.createFromParcel(this) as Parcelable?
    this.setDataPosition(dataPosition + size)
    return parcelable
}

fun Parcel.readString(header: Int): String? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val readString = this.readString()
    this.setDataPosition(dataPosition + size)
    return readString
}

fun Parcel.readStringArrayList(header: Int): ArrayList<String>? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val createStringArrayList = this.createStringArrayList()
    this.setDataPosition(dataPosition + size)
    return createStringArrayList
}

fun <T> Parcel.readTypedArray(header: Int, creator: Parcelable.Creator<T>): Array<T>? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val createTypedArray = this.createTypedArray(creator)
    this.setDataPosition(dataPosition + size)
    return createTypedArray
}

fun <T> Parcel.readTypedArrayList(header: Int, creator: Parcelable.Creator<T>): ArrayList<T?>? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val createTypedArrayList: ArrayList<T?>? = this.createTypedArrayList(creator)
    this.setDataPosition(dataPosition + size)
    return createTypedArrayList
}

fun Parcel.checkParcelEnd(end: Int) {
    if (this.dataPosition() != end) {
        throw C3.s_2("Overread allowed size end=$end", this)
    }
}


fun getFirstMenuItem(): Page? {
    // Null links in the chain give null, but an empty page list makes get(0) throw.
    return BravoApp.appData?.config?.pageList?.pages?.get(0)
}


fun getMenuType(): String {
    // With no first page the type falls back to slide, so isSlideMenu returns true.
    return getFirstMenuItem()?.type ?: "menu:slide"
}

fun fetchMobileKey(
    closeAfter: Boolean,
) {
    val builder = HttpRequestBuilder()
    builder.header(
        "Authorization",
        "Bearer ${AppPrefs.getString(BravoUtils.getScopedKey("app_oauth_token"))}",
    )
    builder.url("https://$subdomain.spaces.nexudus.com/en/integrations/salto2/getMobileKey?deviceId=$deviceId")
    val request = builder.build()
    val log = V6.c.a
    log.a("SALTO-LOGS >>> Calling to getMobileKey...")
    // execute blocks until the response arrives, so this must run off the main thread.
    val response = FirebasePerfOkHttpClient.execute(HttpClientProvider.getClient().newCall(request))

    if (response.isSuccessful) {
        log.a("Devices Success")

        val getMobileKeyResponseAsString = response.body?.string()
        if (getMobileKeyResponseAsString != null) {
            log.a("getMobileKeyResponseAsString received")
            val key = BravoUtils.getJsonStringValue(getMobileKeyResponseAsString, "MKey")
            // Assigned even when MKey is absent, which clears the in-memory key while the stored
            // preference keeps its earlier value.
            digitalKey = key
            if (key != null) {
                log.a("SALTO-LOGS >>> getMobileKey returned a digitalKey")
                AppPrefs.putString2("salto_digital_key", digitalKey!!)
            } else {
                log.c("SALTO-LOGS >>> digitalKey is NULL")
            }

            // The close event fires only after a successful response with a body.
            if (closeAfter) {
                log.a("SALTO-LOGS >>> CloseEvent triggered")
                I6.e.b().f(CloseAction(true))
            }
        }
    } else {
        log.a("SALTO-LOGS >>> getMobileKey Not Success: %s", AppUtils.describeResponse(response))
    }
}



fun getMaxItemCount(): Int {
    // Stays 0 when there are no blocks or no block's record has content.
    var maxCount = 0
    getFirstMenuItem()?.blocks?.forEach { block ->
        val record = MapSupport.findRecord(block.recordId, false)
        if (record?.content != null) {
            val width = ActionUtils.resolveWidth(record, false)
            if (width > maxCount) {
                maxCount = width
            }
        }
    }
    return maxCount
}


fun ViewGroup.isRtl(): Boolean {
    return this.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}


fun View.isViewVisible(): Boolean {
    return if (this is Button) {
        // A visible Button whose text is empty or only whitespace still counts as not visible.
        this.visibility == View.VISIBLE &&
                !this.text.trim().isBlank()
    } else {
        this.visibility == View.VISIBLE
    }
}


fun <T> createLazy(mode: LazyThreadSafetyMode, initializer: Function0<T>): Lazy<T> {
    return lazy(mode, initializer)
}

fun <T> createUnsafeLazy(initializer: Function0<T>): Lazy<T> {
    // lazy without a mode uses LazyThreadSafetyMode.SYNCHRONIZED.
    return lazy(initializer)
}

fun configureAnimation(action: ActionContext, view: LottieAnimationView, tag: String) {
    // Any repeat mode other than "once", null included, loops forever.
    if (action.style?.repeatMode != "once") {
        view.repeatCount = LottieDrawable.INFINITE
    }

    if (action.style?.minFrame != null) {
        view.setMinFrame(action.style?.minFrame!!)
    }

    if (action.style?.maxFrame != null) {
        view.setMaxFrame(action.style?.maxFrame!!)
    }

    if (ComponentBinder.hasEndAction(action)) {
        view.addAnimatorListener(ActionAnimatorListener(action, view, tag))
    }

    view.playAnimation()
}

