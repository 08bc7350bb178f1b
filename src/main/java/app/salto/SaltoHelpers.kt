/*
 * Drives the Lottie animations of the current page's components, reads size-prefixed Parcel
 * fields, and holds small view, lazy and app-level helpers. playMatchingAnimation finds components
 * by tag through matchesTag, then calls startAnimation, reverseAnimation or ComponentBinder. It
 * keeps at most one component marked active through the isActive flag. Each Parcel field reader
 * takes a header, gets the payload size from readSize, reads the value, and jumps to the payload's
 * end. readObjectHeader returns an end position that checkParcelEnd checks after the fields are
 * read. SaltoHelpers keeps subdomain, deviceId and digitalKey state; subdomain and deviceId must
 * be set before fetchMobileKey builds its request.
 */
package app.salto

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import binder.ActionAnimatorListener
import android.widget.Button
import app.preview.render.ComponentBinder
import app.bravo.util.BravoUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.tormenix.previewer.BravoApp
import app.map.util.MapSupport
import app.page.ComponentRefs
import app.page.Component
import app.page.Page
import app.action.CloseAction
import app.deeplink.AppPrefs
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import services.AppServices
import timber.log.Timber
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import preview.PreviewUtil
import app.util.resolveWidth
import app.media.gif.MultiServiceFactory
import app.permissions.Permission
import permission.PermissionObserver
import request.PermissionRequest
import helpers.RetainedHelper

var previewUtil: PreviewUtil? = null
/**
 * Plays the animation backwards and clears isActive, so playMatchingAnimation no longer treats
 * this component as the playing one. With a reverse frame the speed becomes -1. Otherwise progress
 * jumps to the end and reverseAnimationSpeed flips the current speed's sign.
 */
fun reverseAnimation(view: LottieAnimationView, action: Component) {
    if (action.style?.reverseFrame != null) {
        view.speed = -1f
    } else {
        view.progress = 1f
        view.reverseAnimationSpeed()
    }
    view.playAnimation()
    action.isActive = false
}

/**
 * Resets every component on the current page whose id differs from keepId. With a null keepId,
 * only components whose id is also null are kept.
 */
fun stopOtherAnimations(keepId: String?) {
    MapSupport.getCurrentEntry()?.let { pageComponents(it) }?.forEach { action -> if (action.id != keepId) ComponentBinder.resetAnimation(action) }
}

/**
 * Walks the current page's components in order. Every return inside these inline forEach lambdas
 * leaves this whole function, not just the current element. The first component that matches and
 * has state layers runs its action, and all other animations are reset.
 */
fun playMatchingAnimation(tag: String) {
    MapSupport.getCurrentEntry()?.let { pageComponents(it) }?.forEach { action ->
        val matches = matchesTag(action.tag, tag)
        val refs = action.refs
        val actionId = action.id

        if (matches) {
            if (refs != null) {
                ComponentBinder.performAction(action)
                stopOtherAnimations(actionId)
                return
            }

            if (ComponentBinder.hasLottie(action)) {
                val view = action.view
                if (view is LottieAnimationView) {
                    startAnimation(view, action, tag, false)

                    // After starting this animation, the first other component that is active and
                    // shown in a Lottie view is reversed, and the search ends. If no such
                    // component exists, the outer walk goes on and may start further matches.
                    MapSupport.getCurrentEntry()?.let { pageComponents(it) }?.forEach { nestedAction ->
                        if (nestedAction.view is LottieAnimationView &&
                            nestedAction.id != actionId &&
                            nestedAction.isActive
                        ) {
                            reverseAnimation(nestedAction.view as LottieAnimationView, nestedAction)
                            return
                        }
                    }
                }
            }
        }

        // A component also runs when any child of its default state layer matches the tag, even if
        // its own tag does not.
        if (refs?.owner?.children?.any { matchesTag(it.tag, tag) } == true) {
            ComponentBinder.performAction(action)
            stopOtherAnimations(actionId)
            return
        }
    }
}


/**
 * Matches on equal tags, which includes both being null. It also matches when the page entry found
 * for tag has expected as its name; for example, a tag whose entry is named "Home" matches "Home".
 */
fun matchesTag(tag: String?, expected: String?): Boolean {
    return tag == expected ||
            MapSupport.findEntry(tag)?.alias == expected
}

fun startAnimation(
    view: LottieAnimationView,
    action: Component,
    tag: String,
    withListener: Boolean,
) {
    // Forward speed undoes the -1 speed that reverseAnimation may have left on the view.
    view.speed = 1f

    if (action.style?.reverseFrame != null) {
        view.setMaxFrame(action.style?.reverseFrame!!)
    }

    // An end-action listener is attached only on request and only when the component has an end
    // action. The listener is added on each call.
    if (withListener) {
        if (ComponentBinder.hasEndAction(action)) {
            view.addAnimatorListener(ActionAnimatorListener(action, view, tag))
        }
    }

    view.playAnimation()
    // Marks this component as the playing one, which the nested search in playMatchingAnimation
    // looks for.
    action.isActive = true
}

fun configureAnimation(action: Component, view: LottieAnimationView, tag: String) {
    // Any repeat mode other than "once", including none, loops forever.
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

// The model's names for what the animation code reads: a page's components, a component's first
// tag, its state layers (refs) whose default layer's components are its children, and its style.
private fun pageComponents(page: Page): List<Component> =
    page.body.orEmpty().flatMap { block -> block.components.orEmpty() }
private val Component.tag: String? get() = tags?.firstOrNull()
private val Component.refs: ComponentRefs? get() = states
private val ComponentRefs.owner: Component? get() = defaultState
private val Component.children: List<Component>? get() = components
/**
 * Each read looks the style up again, so code like action.style?.minFrame!! performs two lookups.
 */
private val Component.style get() = MapSupport.findStyle(styleId, false)
private val Page.alias: String? get() = name
// A page's blocks are its body, a block's record its style, a style's content its height.
private val Page.blocks get() = body
private val app.page.Block.recordId get() = styleId
private val app.page.ComponentStyle.content get() = height

// The model's component styles carry no reverse frame: the reverse runs from the end.
private val app.page.ComponentStyle.reverseFrame: Int? get() = null
// Nor a repeat mode or frame bounds: animations loop over all their frames.
private val app.page.ComponentStyle.repeatMode: String? get() = null
private val app.page.ComponentStyle.minFrame: Int? get() = null
private val app.page.ComponentStyle.maxFrame: Int? get() = null

/**
 * Returns the whole asset as text, or null when it is missing or cannot be read.
 */
fun readCountriesJson(context: Context): String? {
    return try {
        context.assets.open("countries.json").bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}


/**
 * The field must be exactly 4 bytes; any nonzero int reads as true.
 */
fun Parcel.readBoolean(header: Int): Boolean {
    readAndCheckSize(header, 4)
    return this.readInt() != 0
}

/**
 * Stored as a 4-byte int; only its low 8 bits are kept.
 */
fun Parcel.readByte(header: Int): Byte {
    readAndCheckSize(header, 4)
    return this.readInt().toByte()
}

/**
 * For these nullable readers, a size of 0 means null with nothing to read; any other size must
 * match the type exactly.
 */
fun Parcel.readDoubleObject(header: Int): Double? {
    val size: Int = readSize(header)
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

/**
 * The start position is taken after the size. The read then jumps to start plus size, however much
 * readStrongBinder consumed.
 */
fun Parcel.readBinder(header: Int): IBinder? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }
    val value = this.readStrongBinder()
    this.setDataPosition(size + dataPosition)
    return value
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
    return if ((header and -0x10000) != -0x10000) (header ushr 16) else this.readInt()
}

/**
 * Moves past the payload without reading it, so fields a reader does not know are passed over.
 */
fun Parcel.skipUnknownField(header: Int) {
    val size: Int = readSize(header)
    this.setDataPosition(this.dataPosition() + size)
}


/**
 * Reads the object's header and size and checks the header's id. It returns the absolute position
 * where the object's fields end, for later use with checkParcelEnd.
 */
fun Parcel.readObjectHeader(): Int {
    val header: Int = this.readInt()
    val size: Int = readSize(header)
    val dataPosition: Int = this.dataPosition()
    // the low 16 bits of the header hold the object header id
    if (header.toChar().code != 0x4F45) {
        throw SafeParcelReader.ParseException("Expected object header. Got 0x" + Integer.toHexString(header), this)
    }
    val end: Int = size + dataPosition
    // end below the start catches a negative or overflowing size. Past dataSize means the parcel
    // is shorter than the object claims.
    if (end < dataPosition || end > this.dataSize()) {
        throw SafeParcelReader.ParseException("Size read is invalid start=$dataPosition end=$end", this)
    }
    return end
}

fun Parcel.checkExactSize(size: Int, expected: Int) {
    if (size != expected) {
        val hexString = Integer.toHexString(size)
        throw SafeParcelReader.ParseException("Expected size $expected got $size (0x$hexString)", this)
    }
}

fun Parcel.readAndCheckSize(header: Int, expected: Int) {
    val size: Int = readSize(header)
    if (size != expected) {
        val hexString = Integer.toHexString(size)
        throw SafeParcelReader.ParseException("Expected size $expected got $size (0x$hexString)", this)
    }
}

/**
 * Throws for a null receiver; it returns nothing, so the value is not narrowed for the caller.
 */
fun <T> T?.requireNonNull() {
    if (this == null) {
        throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}


fun Parcel.readBigDecimal(header: Int): BigDecimal? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    // The unscaled value is a two's-complement big-endian byte array followed by an int scale. For
    // example, bytes 04 D2 with scale 2 give 1234 and then 12.34.
    val unscaledBytes = this.createByteArray()
    val scale = this.readInt()
    this.setDataPosition(dataPosition + size)
    return BigDecimal(
        BigInteger(unscaledBytes),
        scale
    )
}

/**
 * Like the other object readers, this sets the position to start plus size after reading. A nested
 * reader that reads more or less than the payload therefore cannot shift the next field.
 */
fun Parcel.readBundle(header: Int): Bundle? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val value = this.readBundle()
    this.setDataPosition(dataPosition + size)
    return value
}


fun Parcel.readByteArray(header: Int): ByteArray? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val value = this.createByteArray()
    this.setDataPosition(dataPosition + size)
    return value
}

fun Parcel.readIntArray(header: Int): IntArray? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val value = this.createIntArray()
    this.setDataPosition(dataPosition + size)
    return value
}

/**
 * The creator reads from the current position; its result is cast and may be null.
 */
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

    val value = this.readString()
    this.setDataPosition(dataPosition + size)
    return value
}

fun Parcel.readStringArrayList(header: Int): ArrayList<String>? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val value = this.createStringArrayList()
    this.setDataPosition(dataPosition + size)
    return value
}

fun <T> Parcel.readTypedArray(header: Int, creator: Parcelable.Creator<T>): Array<T>? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val value = this.createTypedArray(creator)
    this.setDataPosition(dataPosition + size)
    return value
}

fun <T> Parcel.readTypedArrayList(header: Int, creator: Parcelable.Creator<T>): ArrayList<T?>? {
    val size: Int = readSize(header)
    val dataPosition = this.dataPosition()
    if (size == 0) {
        return null
    }

    val value: ArrayList<T?>? = this.createTypedArrayList(creator)
    this.setDataPosition(dataPosition + size)
    return value
}

/**
 * Throws whenever the position differs from end, whether the reads stopped short of it or ran past
 * it.
 */
fun Parcel.checkParcelEnd(end: Int) {
    if (this.dataPosition() != end) {
        throw SafeParcelReader.ParseException("Overread allowed size end=$end", this)
    }
}


/**
 * Uses the resources' configured layout direction, not the view's own resolved direction.
 */
fun ViewGroup.isRtl(): Boolean {
    return this.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}


/**
 * A Button also needs text that is not blank. Only this view's own visibility is checked, not its
 * parents'.
 */
fun View.isViewVisible(): Boolean {
    return if (this is Button) {
        this.visibility == View.VISIBLE &&
                !this.text.trim().isBlank()
    } else {
        this.visibility == View.VISIBLE
    }
}


fun <T> createLazy(mode: LazyThreadSafetyMode, initializer: Function0<T>): Lazy<T> {
    return lazy(mode, initializer)
}

/**
 * Uses Kotlin's default lazy, which is the synchronized mode.
 */
fun <T> createUnsafeLazy(initializer: Function0<T>): Lazy<T> {
    return lazy(initializer)
}


object SaltoHelpers {
/**
 * Filled into the tenant_url setting by tenantHost; deviceId goes into the getMobileKey query.
 */
var subdomain: String? = null
var deviceId: String? = null
var loaded = false
/**
 * Set by fetchMobileKey on each successful response with a body, including to null.
 */
var digitalKey: String? = null

/** The space's tenant host (the "tenant_url" setting for the space [subdomain]). */
fun tenantHost(): String = String.format(BravoApp.setting("tenant_url"), subdomain)

fun getActionType(action: app.page.Action): String? {
    return action.data?.type
}

/**
 * Blocks the calling thread on a synchronous call, so it must not run on Android's main thread. An
 * IOException from the call propagates to the caller.
 */
fun fetchMobileKey(
    closeAfter: Boolean,
) {
    val builder = Request.Builder()
    builder.header(
        "Authorization",
        "Bearer ${AppPrefs.getString(BravoUtils.getScopedKey("app_oauth_token"))}",
    )
    // The path is appended directly to the host, so the formatted tenant_url needs its own
    // trailing slash.
    builder.url("${tenantHost()}en/integrations/salto2/getMobileKey?deviceId=$deviceId")
    val request = builder.build()
    Timber.d("SALTO-LOGS >>> Calling to getMobileKey...")
    val response = FirebasePerfOkHttpClient.execute(AppServices.httpClient().newCall(request))

    if (response.isSuccessful) {
        Timber.d("Devices Success")

        val getMobileKeyResponseAsString = response.body?.string()
        if (getMobileKeyResponseAsString != null) {
            Timber.d("getMobileKeyResponseAsString received")
            // An empty MKey value is turned into null. The stored salto_digital_key is written
            // only for a non-null key, so an earlier saved key stays in place.
            val key = BravoUtils.getJsonStringValue(getMobileKeyResponseAsString, "MKey").ifEmpty { null }
            digitalKey = key
            if (key != null) {
                Timber.d("SALTO-LOGS >>> getMobileKey returned a digitalKey")
                AppPrefs.putString("salto_digital_key", digitalKey!!)
            } else {
                Timber.e("SALTO-LOGS >>> digitalKey is NULL")
            }

            // The close event is posted only on success with a body, whether or not a key came
            // back.
            if (closeAfter) {
                Timber.d("SALTO-LOGS >>> CloseEvent triggered")
                EventBus.getDefault().post(CloseAction(true))
            }
        }
    } else {
        Timber.d("SALTO-LOGS >>> getMobileKey Not Success: %s", response.message)
    }
}

fun isSlideMenu(): Boolean {
    // Both "menu:slide" and "menu:side" count as a slide menu, and so does the default type.
    return getMenuType() == "menu:slide" || getMenuType() == "menu:side"
}

/**
 * The first page of the app's page list serves as the menu definition. A missing config or page
 * list gives null.
 */
fun getFirstMenuItem(): Page? {
    return BravoApp.appConfig?.appData?.pageList?.pages?.get(0)
}


/**
 * Falls back to "menu:slide" when there is no page or the page has no type.
 */
fun getMenuType(): String {
    return getFirstMenuItem()?.type ?: "menu:slide"
}

/**
 * Reports every permission to the observer first. Only one request is launched at a time: the
 * pending one is stored on the shared helper holder, and later requests wait in its queue.
 */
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

    val pendingRequest = MultiServiceFactory.getHelperHolder().pendingRequest
    // A request for the same permissions in the same order joins the pending request's callbacks
    // instead of launching again.
    if (pendingRequest != null && pendingRequest.permissions == permissions.toList()) {
        permissions.joinToString()
        pendingRequest.callbacks.add(callback)
        return
    }

    val newRequest = PermissionRequest(permissions.toList(), requestCode, mutableListOf(callback))
    if (pendingRequest == null) {
        MultiServiceFactory.getHelperHolder().pendingRequest = newRequest
        (helperProvider(target) as RetainedHelper).launch(newRequest)
    } else {
        // The queued request gets a different code from the pending one; for example, pending code
        // 7 and new code 7 queue as 8. Codes of requests already in the queue are not compared.
        if (pendingRequest.requestCode == requestCode) {
            newRequest.requestCode = requestCode + 1
        }
        val requestQueue = MultiServiceFactory.getHelperHolder().requestQueue
        synchronized(requestQueue) {
            requestQueue.add(newRequest)
        }
    }
}


/**
 * Returns the largest value resolveWidth gives for the first page's block styles that have a
 * height, or 0 when there are none. For example, values of 40 and 56 give 56.
 */
fun getMenuHeight(): Int {
    var maxHeight = 0
    getFirstMenuItem()?.blocks?.forEach { block ->
        val record = MapSupport.findStyle(block.recordId, false)
        if (record?.content != null) {
            val height = resolveWidth(record, false)
            if (height > maxHeight) {
                maxHeight = height
            }
        }
    }
    return maxHeight
}
}
