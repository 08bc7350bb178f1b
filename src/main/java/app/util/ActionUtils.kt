/*
 * Collects stateless helpers for turning component styles into pixel sizes, drawables, gradients
 * and shadow metrics, plus checked long arithmetic, Glide module loading, fragment transactions,
 * header validation and a lazily found class loader. The style helpers share one convention:
 * sizes, margins, radii, border widths and shadow values are percentages, scaled against the
 * screen or a given side length and divided by 100. The central entry point is createAction, which
 * maps a tapped element's action type or joined tags to an action object after disabling the view,
 * tagging crash reports, tracking the component, logging and optional vibration. The only shared
 * mutable state is the cached loader and thread behind getDynamiteClassLoader, guarded by that
 * function's lock.
 */
@file:JvmName("ActionUtils")

package app.util

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Looper
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import app.action.AddToCalendarAction
import app.action.AppSettingsAction
import app.action.CloseAction
import app.action.CloseIntroAction
import app.action.DeleteRecordingAction
import app.action.DownloadAction
import app.action.EmailAction
import app.action.EnableLocationAction
import app.action.EnableNotificationsAction
import app.action.FirebaseLogoutAction
import app.action.FirebaseRegisterAction
import app.action.GoBackAction
import app.action.InterstitialAction
import app.action.LoginAction
import app.action.LogoutAction
import app.action.LogoutDeleteAction
import app.action.MapsDirectionsAction
import app.action.NavigateAction
import app.action.OpenAudioAction
import app.action.OpenIntroAction
import app.action.OpenLockAction
import app.action.OpenPdfAction
import app.action.OpenUrlAction
import app.action.OpenVideoAction
import app.action.PauseAction
import app.action.PhoneAction
import app.action.PlayAudioAction
import app.action.PlayRecordingAction
import app.action.PreviewAppAction
import app.action.PreviewAppLinkAction
import app.action.PurchaseAction
import app.action.RecordAction
import app.action.RegisterAction
import app.action.RemoteAction
import app.action.ResetPasswordAction
import app.action.RestorePurchasesAction
import app.action.ScanAppAction
import app.action.ScanQrAction
import app.action.ScanRemoteAction
import app.action.SetVariableAction
import events.InputSelectAction
import app.action.ShareAction
import app.action.ShareBravoUrlAction
import app.action.ShowNetworkLogsAction
import app.action.ShowQrAction
import app.action.SlideAction
import app.action.StopRecordingAction
import app.action.StripeCheckoutAction
import app.action.SubmitAction
import app.action.SystemAction
import app.action.TogglePasswordAction
import app.action.UnlinkAction
import app.action.UpdateAction
import app.action.VerifyPhoneAction
import app.checks.Checks
import app.config.AppConfig
import app.config.AppEntry
import services.AppServices
import app.helpers.AppUtils
import app.page.Action
import app.page.ActionDetails
import app.page.ActionListener
import app.page.Component
import app.page.ComponentStyle
import app.page.Coordinate
import app.page.Padding
import app.tags.actionCallbacks
import app.tags.actionUrl
import app.tags.prepareRemote
import app.render.ShadowMetrics
import app.salto.SaltoHelpers
import app.tags.containsTag
import app.tags.findTag
import app.tags.hasTag
import app.tags.joinTags
import app.tags.tagValue
import app.tags.isPresent
import app.tags.isSystemAction
import app.tags.tagUrl
import app.tags.ComponentTracker
import app.deeplink.Dimens
import app.view.RadiusDrawable
import color.ColorUtils
import android.content.res.Resources
import com.bumptech.glide.module.GlideModule
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger3
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.ceil
import kotlin.math.sqrt

/** Base whose string form is the simple name of the concrete class. */
abstract class ClassNamed {
    /**
     * Hashes the simple class name, so every instance of one concrete class has the same hash
     * code.
     */
    override fun hashCode(): Int = toString().hashCode()

    /**
     * simpleName is null for anonymous classes, so the `!!` throws there.
     */
    override fun toString(): String = this::class.simpleName!!
}

fun runtimeTag(name: String): String {
    // Before Android O, log tags longer than 23 characters are cut; "TRuntime." uses 9 of them, so
    // names over 14 characters are shortened.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        val tag = "TRuntime.".plus(name)
        if (tag.length > 23) return tag.substring(0, 23)
        return tag
    }
    return "TRuntime.".plus(name)
}

fun hasBorder(style: ComponentStyle): Boolean {
    val width = style.borderWidth
    // A null or zero width means no border; a negative width also counts as none.
    return width != null && width > 0f
}

fun hasBorderOrRadius(style: ComponentStyle): Boolean {
    val borderWidth = style.borderWidth
    // Any one of border, single radius or a four-entry radii list is enough.
    if (borderWidth != null && borderWidth > 0f) return true
    val radius = style.cornerRadius
    if (radius != null && radius > 0f) return true
    val radii = style.cornerRadii
    return radii != null && radii.isNotEmpty() && style.cornerRadii?.size == 4
}

fun hasRadius(style: ComponentStyle): Boolean {
    // Any non-null radii list counts as a radius, even an empty one or one of zeros; only without
    // a list is the single radius checked.
    if (style.cornerRadii == null) {
        val radius = style.cornerRadius
        if (radius == null || !(radius > 0f)) {
            return false
        }
    }
    return true
}

fun isBold(style: ComponentStyle): Boolean {
    val weight = style.fontWeight
    // Weights above 400 count as bold: 500 gives true, 400 gives false.
    return weight != null && weight > 400
}

fun hasOverlay(style: ComponentStyle): Boolean {
    return style.overlay != null
}

/**
 * Loads a module by class name through its no-argument constructor; every reflective failure
 * becomes a RuntimeException with the cause attached.
 */
fun parseGlideModule(className: String): GlideModule {
    val moduleClass: Class<*>
    try {
        moduleClass = Class.forName(className)
    } catch (e: ClassNotFoundException) {
        throw IllegalArgumentException("Unable to find GlideModule implementation", e)
    }
    val module: Any
    try {
        module = moduleClass.getDeclaredConstructor().newInstance()
    } catch (e: InstantiationException) {
        throwGlideModuleInstantiationError(moduleClass, e)
    } catch (e: IllegalAccessException) {
        throwGlideModuleInstantiationError(moduleClass, e)
    } catch (e: NoSuchMethodException) {
        throwGlideModuleInstantiationError(moduleClass, e)
    } catch (e: InvocationTargetException) {
        throwGlideModuleInstantiationError(moduleClass, e)
    }
    // A class that loads and constructs but is not a GlideModule is rejected after construction.
    if (module is GlideModule) return module
    throw RuntimeException("Expected instanceof GlideModule, but found: $module")
}

fun requireNotNullArg(value: Any?, name: String) {
    if (value == null) {
        throw NullPointerException(name + " must not be null")
    }
}

fun safeAdd(a: Long, b: Long): Long {
    val sum = a + b
    // Overflow happened only if a and b share a sign and the sum's sign differs from a's, e.g.
    // Long.MAX_VALUE + 1 wraps negative while both inputs are positive.
    if ((a xor sum) < 0L && (a xor b) >= 0L) {
        throw ArithmeticException("Addition overflows a long: $a + $b")
    }
    return sum
}

fun safeMultiply(factor: Int, value: Long): Long {
    // Factors -1, 0 and 1 skip the division check: 0 would divide by zero, and Long.MIN_VALUE * -1
    // wraps back to MIN_VALUE, which the division check would accept.
    when (factor) {
        -1 -> {
            if (value == Long.MIN_VALUE) {
                throw ArithmeticException("Multiplication overflows a long: $value * $factor")
            }
            return -value
        }
        0 -> return 0L
        1 -> return value
    }
    val product = value * factor
    // Dividing the product back by the factor recovers the input only when no bits were lost.
    if (product / factor != value) {
        throw ArithmeticException("Multiplication overflows a long: $value * $factor")
    }
    return product
}

fun safeToInt(value: Long): Int {
    if (value > Int.MAX_VALUE || value < Int.MIN_VALUE) {
        throw ArithmeticException("Calculation overflows an int: $value")
    }
    return value.toInt()
}

/**
 * Width is a percentage of the physical screen width: 50 on a 1080 px screen gives 540 px; no
 * width gives 0.
 */
fun resolveFixedWidth(style: ComponentStyle): Int {
    val w = style.width ?: return 0
    return (w * Resources.getSystem().displayMetrics.widthPixels / 100f).toInt()
}

/**
 * Completes the task with the result on success, otherwise fails it with an ApiException carrying
 * the status.
 */
fun <T> setResultOrApiException(status: Status, result: T, source: TaskCompletionSource<T>) {
    if (status.isSuccess) {
        source.setResult(result)
        return
    }
    source.setException(ApiException(status))
}

/**
 * Runs block at once in the caller; a suspension is passed straight back, otherwise the coroutine
 * is completed once with the result.
 */
fun startUndispatchedOrReturn(coroutine: p5.ScopeCoroutine<*>, receiver: p5.ScopeCoroutine<*>, block: Function2<Any?, Any?, Any?>): Any? {
    var result: Any?
    try {
        result = if (block !is S4.BaseContinuationImpl) {
            P1.IntrinsicsJvm.wrapWithContinuationImpl(block, receiver, coroutine)
        } else {
            block.invoke(receiver, coroutine)
        }
    } catch (e: Throwable) {
        // A throw from block is turned into an exceptional result rather than escaping, so it
        // still goes through makeCompletingOnce.
        result = k5.CompletedExceptionally(false, e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = coroutine.makeCompletingOnce(result)
    // When completion must wait for child jobs, the caller sees a suspension instead of a value.
    if (state === k5.JobSupport.COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // An exceptional final state is rethrown to the caller; any other state is unboxed and
    // returned.
    if (state is k5.CompletedExceptionally) throw state.cause
    return k5.JobSupport.unboxState(state)

}

fun throwGlideModuleInstantiationError(moduleClass: Class<*>, e: ReflectiveOperationException): Nothing {
    throw RuntimeException("Unable to instantiate GlideModule implementation for $moduleClass", e)
}

/**
 * Runs block against a fresh child transaction, commits it, then executes pending transactions so
 * the change is applied before returning.
 */
fun transactChild(fragment: Fragment, block: (FragmentTransaction, FragmentActivity) -> Unit) {
    val transaction = fragment.childFragmentManager.beginTransaction()
    // The transaction is begun first, so a detached fragment throws here with an unused open
    // transaction.
    val activity = fragment.activity ?: throw IllegalStateException("Fragment's activity is null.")
    block(transaction, activity)
    transaction.commit()
    fragment.childFragmentManager.executePendingTransactions()
}

/**
 * Same flow as transactChild but on the activity's own fragment manager, which cannot lack an
 * activity.
 */
fun transact(activity: FragmentActivity, block: (FragmentTransaction, FragmentActivity) -> Unit) {
    val supportFragmentManager = activity.supportFragmentManager
    val transaction = supportFragmentManager.beginTransaction()
    block(transaction, activity)
    transaction.commit()
    supportFragmentManager.executePendingTransactions()
}

/**
 * The style's corner radii: cornerRadii, or a single positive cornerRadius expanded into four
 * equal entries. A zero or missing radius gives null.
 */
fun ensureRadiiList(style: ComponentStyle): List<Float>? {
    // An explicit radii list wins over cornerRadius; the style itself is never changed, callers
    // must use the returned list.
    if (style.cornerRadii == null) {
        val single = style.cornerRadius
        if (single != null && single > 0f) {
            // Four entries, one per corner, in the order top-left, top-right, bottom-right,
            // bottom-left as read by buildCornerRadiiArray.
            val radiiList = ArrayList<Float>(4)
            repeat(4) { radiiList.add(single) }
            return radiiList
        }
    }
    return style.cornerRadii
}

/**
 * Cached loader; stays null, and is looked up again on each call, until a non-null one is found.
 */
private var dynamiteClassLoader: ClassLoader? = null

/**
 * Thread whose context class loader is read; once found or created it is reused.
 */
private var dynamiteThread: Thread? = null

// Reads the context class loader of the shared "GmsDynamite" thread, creating that thread when missing.
@Synchronized
fun getDynamiteClassLoader(): ClassLoader? {
    // The whole lookup runs under this function's lock, so callers never build two loader threads
    // at once.
    if (dynamiteClassLoader == null) {
        var classLoader: ClassLoader? = null
        var thread: Thread? = dynamiteThread
        if (thread == null) {
            // Searches under the main thread's group; with no group there, nothing is found and
            // the loader stays null.
            val threadGroup = Looper.getMainLooper().thread.threadGroup
            thread = if (threadGroup == null) {
                null
            } else {
                // Locks on a class object shared by the whole process, so any other code taking
                // the same lock is serialized with this search.
                synchronized(Void::class.java) {
                    var loaderThread: Thread? = null
                    try {
                        val groupCount = threadGroup.activeGroupCount()
                        val groups = arrayOfNulls<ThreadGroup>(groupCount)
                        threadGroup.enumerate(groups)
                        var loaderGroup: ThreadGroup? = null
                        for (index in 0 until groupCount) {
                            // Reuses an existing "dynamiteLoader" group if present, otherwise
                            // creates it under the main group.
                            if ("dynamiteLoader" == groups[index]!!.name) {
                                loaderGroup = groups[index]
                                break
                            }
                        }
                        if (loaderGroup == null) {
                            loaderGroup = ThreadGroup(threadGroup, "dynamiteLoader")
                        }
                        val threadCount = loaderGroup.activeCount()
                        val threads = arrayOfNulls<Thread>(threadCount)
                        loaderGroup.enumerate(threads)
                        for (index in 0 until threadCount) {
                            if ("GmsDynamite" == threads[index]!!.name) {
                                loaderThread = threads[index]
                                break
                            }
                        }
                        if (loaderThread == null) {
                            loaderThread = Thread(loaderGroup, "GmsDynamite")
                            // The new thread's context loader is set to null before start.
                            loaderThread!!.contextClassLoader = null
                            loaderThread!!.start()
                        }
                    } catch (e: SecurityException) {
                        // A security manager refusing enumeration leaves loaderThread null; the
                        // warning is logged and the cache stays empty.
                        Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.message)
                    }
                    loaderThread
                }
            }
            dynamiteThread = thread
        }
        if (thread != null) {
            // The loader is read while holding the thread's monitor.
            synchronized(thread) {
                try {
                    classLoader = dynamiteThread!!.contextClassLoader
                } catch (e: SecurityException) {
                    Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.message)
                }
            }
        }
        dynamiteClassLoader = classLoader
    }
    return dynamiteClassLoader
}

/**
 * Distance in pixels between the gradient's start and end points; with gradientPoints the start is
 * (0, 0), so a horizontal gradient on a 300 px wide box gives 300.
 */
fun gradientLength(style: ComponentStyle, width: Int, height: Int): Float {
    val start = resolveTopPoint(style, width, height)
    val end = resolveBottomPoint(style, width, height)
    val x0 = start.x ?: return 0f
    val y0 = start.y ?: return 0f
    val x1 = end.x ?: return 0f
    val y1 = end.y ?: return 0f
    val dx = x1 - x0
    val dy = y1 - y0
    return sqrt((dy * dy + dx * dx).toDouble()).toFloat()
}

/**
 * Returns -1, 0 or 1, so callers can compare without subtracting and risking overflow.
 */
fun compareLongs(first: Long, second: Long): Int {
    if (first < second) {
        return -1
    }
    if (first > second) {
        return 1
    }
    return 0
}

/**
 * With an aspect ratio outside popups, height follows width: a scaled width of 600 and ratio 1.5
 * gives 400. Otherwise height is a percentage of Dimens.screenHeight, e.g. 25 of 2000 gives 500;
 * no height gives 0.
 */
fun resolveHeight(style: ComponentStyle, isPopup: Boolean, scaleFactor: Float): Int {
    val scaleH = style.aspectRatio
    return if (scaleH != null && !isPopup) {
        (resolveScaledWidth(style, scaleFactor) / scaleH).toInt()
    } else {
        val h = style.height ?: return 0
        (h * Dimens.screenHeight / 100f).toInt()
    }
}

fun resolveScaledWidth(style: ComponentStyle, scaleFactor: Float): Int {
    // The percentage is first scaled by scaleFactor and truncated, then applied to screen width:
    // width 50 and scaleFactor 100 give 50, then 540 px on a 1080 px screen.
    val w = style.width?.let { (it * scaleFactor / 100f).toInt() } ?: return 0
    return (w * Resources.getSystem().displayMetrics.widthPixels / 100f).toInt()
}

@Throws(IOException::class)
fun copyStream(input: InputStream, output: OutputStream, bufferSize: Int): Long {
    val buffer = ByteArray(bufferSize)
    var read = input.read(buffer)
    var total = 0L
    while (read >= 0) {
        output.write(buffer, 0, read)
        total += read.toLong()
        read = input.read(buffer)
    }
    return total
}

/**
 * Builds the drawable in order stroke, fill, corners; widths and radii are percentages of minSide.
 */
fun buildBackgroundDrawable(style: ComponentStyle, minSide: Int, background: Boolean): GradientDrawable {
    ensureRadiiList(style)
    val drawable = GradientDrawable()
    val border = style.borderWidth
    if (border != null && border > 0f) {
        // Border width is rounded up so a thin border never vanishes: 0.5 on a 300 px side gives
        // 1.5, then 2 px.
        val scaled = ceil((border * minSide / 100f).toDouble()).toInt()
        // A border without a colour is drawn black; the colour string goes through
        // parseColorOrDefault.
        drawable.setStroke(scaled, style.borderColor?.let { ColorUtils.parseColorOrDefault(it) } ?: Color.BLACK)
    }
    if (background) {
        // Without a background colour the fill is transparent.
        style.backgroundColor?.let { drawable.setColor(ColorUtils.parseColorOrDefault(it)) } ?: drawable.setColor(Color.TRANSPARENT)
    }
    // Corners are set for both a radii list and a single positive radius.
    if (ensureRadiiList(style) != null) {
        drawable.cornerRadii = buildCornerRadiiArray(style, minSide)
    }
    return drawable
}

/**
 * Callers must know the style has a radius: with no radii list, cornerRadius is read with `!!` and
 * throws when missing.
 */
fun buildCornerRadii(style: ComponentStyle, minSide: Int): RadiusDrawable {
    ensureRadiiList(style)
    val dr = RadiusDrawable()
    if (style.cornerRadii != null) {
        dr.radii = buildCornerRadiiArray(style, minSide)
    } else {
        // Radius as a percentage of minSide: 10 on a 300 px side gives 30 px, which must be above
        // zero to pass the check.
        val scaled = style.cornerRadius!! * minSide / 100f
        Checks.requireArgument("commonRadius must be greater than 0.", scaled > 0f)
        dr.commonRadius = scaled
    }
    return dr

}

/**
 * Formats only when the tag is loggable at DEBUG, so disabled logging skips the formatting cost.
 */
fun logDebug(arg: Any?, tag: String, format: String) {
    val fullTag = runtimeTag(tag)
    if (Log.isLoggable(fullTag, Log.DEBUG)) {
        Log.d(fullTag, String.format(format, arg))
    }
}

/**
 * Logs with the exception's stack trace only when the tag is loggable at ERROR.
 */
fun logError(e: Exception?, tag: String, message: String) {
    val fullTag = runtimeTag(tag)
    if (Log.isLoggable(fullTag, Log.ERROR)) {
        Log.e(fullTag, message, e)
    }
}

/**
 * Two nulls are equal; one null is not; otherwise equals decides.
 */
fun objectsEqual(first: Comparable<*>?, second: Any?): Boolean {
    if (second == null) {
        return first == null
    }
    if (first == null) {
        return false
    }
    return second == first
}

fun floorDivide(value: Long, divisor: Long): Long {
    // Rounds toward negative infinity for positive divisors: -7 / 2 becomes (-6 / 2) - 1 = -4, the
    // floor of -3.5.
    return if (value >= 0L) value / divisor else (value + 1L) / divisor - 1L
}

fun dayOfWeekIndex(value: Int): Int {
    // Keeps results in 0 to 6 for negative input: -1 gives (-1 + 7) % 7 = 6.
    return (value % 7 + 7) % 7
}

fun floorModulo(divisor: Int, value: Long): Int {
    val d = divisor.toLong()
    // Non-negative remainder for a positive divisor: divisor 7, value -1 gives 6.
    return ((value % d + d) % d).toInt()
}

/**
 * Produces the eight values GradientDrawable expects, an x and y radius per corner, each a
 * percentage of minSide; no radii gives all zeros.
 */
fun buildCornerRadiiArray(style: ComponentStyle, minSide: Int): FloatArray {
    val radii = ensureRadiiList(style)
    // A list shorter than four entries throws here.
    val tl = radii?.get(0)?.let { it * minSide / 100f } ?: 0f
    val tr = radii?.get(1)?.let { it * minSide / 100f } ?: 0f
    val br = radii?.get(2)?.let { it * minSide / 100f } ?: 0f
    val bl = radii?.get(3)?.let { it * minSide / 100f } ?: 0f
    return floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
}

/**
 * Returns the first configured app whose metadata carries one fixed package name, or null if none
 * match or the list is missing.
 */
fun findPrimaryApp(config: AppConfig): AppEntry? {
    val items = config.apps ?: return null
    for (item in items) {
        if (item.meta?.data?.packageName == "design.vitaminak.myfirst150wordslite") return item
    }
    return null
}

fun resolveWidth(style: ComponentStyle, isPopup: Boolean): Int {
    val scaleW = style.aspectRatio
    // With an aspect ratio outside popups, width is the fixed width divided by it: 540 px at ratio
    // 2 gives 270.
    return if (scaleW != null && !isPopup) {
        (resolveFixedWidth(style) / scaleW).toInt()
    } else {
        val h = style.height ?: return 0
        (h * Dimens.screenHeight / 100f).toInt()
    }
}

/**
 * Only the radii list is read; a style with just a single cornerRadius gets 0.
 */
fun topLeftRadius(style: ComponentStyle, minSide: Int): Float {
    return if (style.cornerRadii?.get(0) != null) {
        style.cornerRadii!![0]!! * minSide / 100f
    } else {
        0f
    }
}

/**
 * Turns a tapped element's action and tags into an action object; the caller decides what to do
 * with it. Checks run top to bottom and the first match wins, so order decides overlaps.
 */
fun createAction(
    action: Action?,
    pageId: String? = null,
    containerId: String?,
    containerName: String?,
    href: String?,
    hrefRemote: String? = null,
    tags: List<String>? = null,
    componentId: String? = null,
    componentName: String? = null,
    componentType: String? = null,
    view: View? = null,
    component: Component? = null,
    parentId: String?,
    listener: ActionListener? = null,
    extraDetails: ActionDetails?,
    remoteFlag: Boolean? = null,
): Any {
    // An absent action or type becomes the empty string, which matches none of the type names
    // below.
    val actionType = action?.data?.type ?: ""
    // Tag matches below compare the whole joined text, case-insensitively, not single tags inside
    // it.
    val tagsText = tags?.let { joinTags(it) } ?: ""
    // Blocks repeated taps for one second.
    if (view != null) {
        // Runs on every call, even when nothing matches and a bare object is returned.
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, 1000L)
    }
    // Crash reports get the action context as custom keys; null values are skipped, keeping keys
    // from an earlier call.
    val crashlytics = FirebaseCrashlytics.getInstance()
    crashlytics.setCustomKey("actionType", actionType)
    if (pageId != null) {
        crashlytics.setCustomKey("pageId", pageId)
    }
    if (containerId != null) {
        crashlytics.setCustomKey("containerId", containerId)
    }
    if (containerName != null) {
        crashlytics.setCustomKey("containerName", containerName)
    }
    if (componentId != null) {
        crashlytics.setCustomKey("componentId", componentId)
    }
    if (componentName != null) {
        crashlytics.setCustomKey("componentName", componentName)
    }
    if (href != null) {
        crashlytics.setCustomKey("href", href)
    }
    if (hrefRemote != null) {
        crashlytics.setCustomKey("hrefRemote", hrefRemote)
    }
    // The container is tracked when it has a name; otherwise the component is.
    if (isPresent(containerName)) {
        ComponentTracker.track(containerName, containerId)
    } else {
        ComponentTracker.track(componentName, componentId)
    }
    // Submit and remote actions are not logged here, and neither is an action with no type.
    if (isPresent(actionType) && actionType != "submit" && actionType != "remote") {
        val message = "Action type = " + actionType
        var params: String? = null
        if (action != null) {
            // Stays "[]" when there are no details or parsing throws.
            params = "[]"
            try {
                // Turns the details' toString() form "Name(a=1, b=2)" into its non-null key=value pairs.
                val detailsText = action.data?.details?.toString()
                val pairs = if (detailsText == null) {
                    null
                } else {
                    var text: String = detailsText
                    val open = text.indexOf('(')
                    if (open != -1) {
                        text = text.substring(open + 1, text.length)
                    }
                    // "Details(phone=123, email=null)" gives pairs (phone, 123) and (email, null);
                    // the null one is dropped, leaving params "[phone=123]".
                    text.substringBeforeLast(')').split(", ")
                        .map { entry ->
                            val parts = entry.split("=")
                            // An entry without "=" throws IndexOutOfBoundsException, caught below;
                            // a value containing "=" keeps only its first part.
                            Pair(parts[0], parts[1])
                        }
                        .filter { it.second != "null" }
                }
                if (pairs != null && pairs.isNotEmpty()) {
                    params = pairs.map { it.first + "=" + it.second }.toString()
                }
            } catch (e: IndexOutOfBoundsException) {
                Logger3.error("printParams failed: %s", e.localizedMessage)
            }
        }
        AppServices.logEvent("Action", message, params)
    }
    val componentTags = component?.tags
    // A haptic tag on the action takes precedence over one on the component.
    val haptic = tags?.let { findTag("haptic", it) } ?: componentTags?.let { findTag("haptic", it) }
    if (haptic != null) {
        // From Android S the vibrator comes through VibratorManager; older versions use the plain
        // vibrator service.
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (AppServices.context().getSystemService("vibrator_manager") as VibratorManager).defaultVibrator
        } else {
            AppServices.context().getSystemService("vibrator") as Vibrator
        }
        // Durations are milliseconds; any other haptic value does not vibrate.
        when (haptic) {
            "haptic:medium" -> vibrator.vibrate(30L)
            "haptic:light" -> vibrator.vibrate(10L)
            "haptic:heavy" -> vibrator.vibrate(50L)
        }
    }
    if (actionType.equals("phone", ignoreCase = true)) {
        return PhoneAction(action?.data?.details?.phone ?: "")
    }
    if (actionType.equals("email", ignoreCase = true)) {
        return EmailAction(action?.data?.details?.email ?: "")
    }
    if (actionType.equals("openurl", ignoreCase = true)) {
        val url = action?.let { actionUrl(it) } ?: ""
        val authenticated = if (tags != null) hasTag("authenticated", tags) else false
        return OpenUrlAction(url, href, authenticated)
    }
    // Checked before "share" so this more specific type is not shadowed.
    if (actionType.equals("share-bravo-url", ignoreCase = true) || tagsText.equals("share-bravo-url", ignoreCase = true)) {
        return ShareBravoUrlAction()
    }
    if (actionType.equals("share", ignoreCase = true)) {
        return ShareAction(action?.let { actionUrl(it) } ?: "")
    }
    if (actionType.equals("download", ignoreCase = true) || tagsText.equals("download", ignoreCase = true)) {
        // A download prefers the action's URL and falls back to a URL carried by the tags.
        val url = action?.let { actionUrl(it) } ?: tagUrl(tagsText)
        val authenticated = if (tags != null) hasTag("authenticated", tags) else false
        return DownloadAction(url, authenticated)
    }
    if (actionType.equals("openvideo", ignoreCase = true)) {
        return OpenVideoAction(action?.let { actionUrl(it) } ?: "")
    }
    if (actionType.equals("openpdf", ignoreCase = true)) {
        return OpenPdfAction(action?.let { actionUrl(it) } ?: "")
    }
    if (actionType.equals("mapsdirections", ignoreCase = true)) {
        return MapsDirectionsAction(
            action?.data?.details?.address ?: "",
            action?.data?.details?.latitude,
            action?.data?.details?.longitude,
            action?.data?.details?.zoom,
        )
    }
    if (actionType.equals("addtocalendar", ignoreCase = true)) {
        return AddToCalendarAction(
            action?.data?.details?.title ?: "",
            action?.data?.details?.startDate ?: "",
            action?.data?.details?.endDate ?: "",
        )
    }
    if (actionType.equals("scan", ignoreCase = true) || tagsText.equals("scan", ignoreCase = true) ||
        actionType.equals("scanqr", ignoreCase = true) || tagsText.equals("scanqr", ignoreCase = true)
    ) {
        return ScanQrAction()
    }
    if (actionType.equals("unlink", ignoreCase = true) || tagsText.equals("unlink", ignoreCase = true)) {
        return UnlinkAction()
    }
    if (actionType.equals("closeIntro", ignoreCase = true) || tagsText.equals("closeIntro", ignoreCase = true)) {
        return CloseIntroAction()
    }
    if (actionType.equals("close", ignoreCase = true) || tagsText.equals("close", ignoreCase = true)) {
        return CloseAction(false)
    }
    if (actionType.equals("update", ignoreCase = true) || tagsText.equals("update", ignoreCase = true)) {
        return UpdateAction()
    }
    if (actionType.equals("scanapp", ignoreCase = true) || tagsText.equals("scanapp", ignoreCase = true)) {
        return ScanAppAction(tags?.let { tagValue("scannedAppUrl", it) })
    }
    if (actionType.equals("showqr", ignoreCase = true) || tagsText.equals("showqr", ignoreCase = true)) {
        val appUrl = tags?.let { tagValue("appUrl", it) }
        val appName = tags?.let { tagValue("appName", it) }
        return ShowQrAction(appUrl, appName)
    }
    // Must precede the plain logout check further down, which would otherwise catch typed logouts
    // whose provider is "firebase".
    if ((actionType.equals("logout", ignoreCase = true) && action?.data?.details?.provider == "firebase") ||
        tagsText.equals("logout:firebase", ignoreCase = true)
    ) {
        return FirebaseLogoutAction()
    }
    // Must precede "register", though the type strings differ, so the tag form is matched first.
    if ((actionType.equals("register:firebase-email-password", ignoreCase = true) &&
            action?.data?.details?.provider == "firebase") ||
        tagsText.equals("register:firebase-email-password", ignoreCase = true)
    ) {
        return FirebaseRegisterAction(pageId)
    }
    if (actionType.equals("register", ignoreCase = true)) {
        return RegisterAction(pageId)
    }
    if (actionType.equals("logout-delete", ignoreCase = true)) {
        return LogoutDeleteAction()
    }
    if (actionType.equals("login", ignoreCase = true) || tagsText.equals("login", ignoreCase = true)) {
        val provider: String
        if (action != null) {
            val data = action.data
            val currentProvider = data?.details?.provider
            // An explicit provider wins; otherwise it comes from the tags.
            val chosen = if (currentProvider != null && data!!.details!!.provider != "") {
                data.details!!.provider
            } else if (tagsText == "google-oauth2") {
                "google-oauth2"
            } else if (tagsText == "Figma") {
                "Figma"
            } else if (tagsText == "apple") {
                "apple"
            } else if (tagsText == "facebook") {
                "facebook"
            } else if (tagsText == "firebase-email-password") {
                "firebase-email-password"
            } else if (app.preview.util.AppHelpers.isSessionDemo()) {
                "passwordless"
            } else {
                ""
            }
            provider = chosen ?: ""
        } else {
            // Without an action object the provider is empty even if the tags name one.
            provider = ""
        }
        return LoginAction(pageId, provider)
    }
    if (actionType.equals("logout", ignoreCase = true) || tagsText.equals("logout", ignoreCase = true)) {
        return LogoutAction(null)
    }
    if (actionType.equals("submit", ignoreCase = true) || tagsText.equals("submit", ignoreCase = true)) {
        return SubmitAction(pageId)
    }
    if (actionType.equals("remote", ignoreCase = true)) {
        // Remote actions pass the whole context along, including view, component and action.
        return RemoteAction(
            pageId, containerId, componentId, componentName,
            action?.data?.details?.remoteUrl, action?.data?.details?.remoteMethod,
            view, component, action, parentId,
            remoteFlag = remoteFlag,
        )
    }
    if (actionType.equals("enablenotifications", ignoreCase = true) ||
        tagsText.equals("enablenotifications", ignoreCase = true)
    ) {
        return EnableNotificationsAction(component)
    }
    if (actionType.equals("openIntro", ignoreCase = true) || tagsText.equals("openIntro", ignoreCase = true)) {
        return OpenIntroAction()
    }
    if (actionType.equals("appSettings", ignoreCase = true) || tagsText.equals("appSettings", ignoreCase = true)) {
        return AppSettingsAction()
    }
    if (actionType.equals("goBack", ignoreCase = true) || tagsText.equals("goBack", ignoreCase = true)) {
        return GoBackAction()
    }
    if (actionType.equals("previewapp", ignoreCase = true) || tagsText.equals("previewapp", ignoreCase = true)) {
        return PreviewAppAction(action?.data?.details?.appLink)
    }
    if (actionType.equals("play", ignoreCase = true) || tagsText.equals("play", ignoreCase = true)) {
        // The action URL is preferred; the tag URL is used only when there is no action or it has
        // no URL.
        val audioUrl = if (action == null || actionUrl(action) == null) tagUrl(tagsText) else actionUrl(action)
        // Background playback is requested by an "audio:background" tag.
        val background = if (tags != null) containsTag("audio:background", tags) else false
        return PlayAudioAction(containerId, audioUrl, background)
    }
    if (actionType.equals("pause", ignoreCase = true) || tagsText.equals("pause", ignoreCase = true)) {
        return PauseAction(containerId)
    }
    if (actionType.equals("openaudio", ignoreCase = true) || tagsText.equals("openaudio", ignoreCase = true)) {
        val audioUrl = if (action == null || actionUrl(action) == null) tagUrl(tagsText) else actionUrl(action)
        return OpenAudioAction(audioUrl)
    }
    if (actionType.equals("reset-password", ignoreCase = true) || tagsText.equals("reset-password", ignoreCase = true)) {
        return ResetPasswordAction(pageId)
    }
    if (actionType.equals("verify-phone", ignoreCase = true) || tagsText.equals("verify-phone", ignoreCase = true)) {
        return VerifyPhoneAction(pageId)
    }
    if (actionType.equals("stripe-checkout", ignoreCase = true) || tagsText.equals("stripe-checkout", ignoreCase = true) ||
        actionType.equals("stripe-paymentsheet", ignoreCase = true) ||
        tagsText.equals("stripe-paymentsheet", ignoreCase = true)
    ) {
        return StripeCheckoutAction(pageId, containerId, action)
    }
    if (isSystemAction(actionType) || isSystemAction(tagsText)) {
        return SystemAction()
    }
    // Outside demo mode this type falls through to later checks and normally ends in navigation or
    // a bare object.
    if ((actionType.equals("show-network-logs", ignoreCase = true) && app.preview.util.AppHelpers.isDemoMode()) ||
        (tagsText.equals("show-network-logs", ignoreCase = true) && app.preview.util.AppHelpers.isDemoMode())
    ) {
        return ShowNetworkLogsAction()
    }
    if (actionType.equals("dev:preview-app-link", ignoreCase = true) ||
        tagsText.equals("dev:preview-app-link", ignoreCase = true)
    ) {
        return PreviewAppLinkAction()
    }
    if (actionType.equals("purchase", ignoreCase = true)) {
        val productId = action?.data?.details?.productId
        val callbacks = action?.let { actionCallbacks(it) }
        return PurchaseAction(productId, callbacks)
    }
    if (actionType.equals("restore-purchases", ignoreCase = true)) {
        return RestorePurchasesAction(action?.let { actionCallbacks(it) })
    }
    // From here on several types are compared exactly, so case matters.
    if (actionType == "record") {
        return RecordAction(containerId, componentId)
    }
    if (actionType == "stop") {
        return StopRecordingAction(containerId, componentId, pageId)
    }
    if (actionType == "playRecordedFile") {
        return PlayRecordingAction(containerId, componentId)
    }
    if (actionType == "delete") {
        return DeleteRecordingAction(containerId, componentId)
    }
    // Remote scanning needs both the remote mode and a remote URL; without the URL it falls
    // through.
    if (action != null) {
        val scan = action.scanAction
        if (scan?.type == "scan" && scan.mode == "remote") {
            if (scan.details?.remoteUrl != null) {
                return ScanRemoteAction(pageId, containerId, componentId, componentName, action, view, component)
            }
        }
    }
    // NFC in remote mode produces the same ScanRemoteAction as a remote scan.
    if (action != null) {
        val nfc = action.nfcAction
        if (nfc?.type == "nfc" && nfc.mode == "remote") {
            if (nfc.details?.remoteUrl != null) {
                return ScanRemoteAction(pageId, containerId, componentId, componentName, action, view, component)
            }
        }
    }
    // The interstitial wraps the navigation that would otherwise happen, or a bare object when
    // there is no href.
    if (tags != null && hasTag("admob:interstitial", tags)) {
        prepareRemote(hrefRemote)
        val target: Any = if (href != null) NavigateAction(href, hrefRemote, null, pageId) else Any()
        return InterstitialAction(extraDetails, listener, target)
    }
    if (actionType == "toggle-password") {
        return TogglePasswordAction(component, view, pageId, containerId)
    }
    if (actionType == "next-slide") {
        return SlideAction(pageId, containerId, 1)
    }
    if (actionType == "prev-slide") {
        return SlideAction(pageId, containerId, -1)
    }
    if (actionType == "enable-location") {
        return EnableLocationAction()
    }
    if (actionType == "set-variable") {
        // Input selects post an event on the default EventBus and return Unit; the view must then
        // be a TextView, or the cast throws.
        if (componentType == "component:input-select") {
            val bus = EventBus.getDefault()
            val textView = view as TextView
            bus.post(InputSelectAction(pageId, componentId, textView, extraDetails, action))
            return Unit
        }
        val variableName = action?.data?.details?.variableName
        // The variable value is converted with toDisplayString before being passed on.
        val variableValue = action?.data?.details?.variableValue?.let { app.preview.util.AppHelpers.toDisplayString(it) }
        val callbacks = action?.let { actionCallbacks(it) }
        return SetVariableAction(componentId, variableName, variableValue, callbacks)
    }
    if (actionType.equals("open-lock", ignoreCase = true)) {
        return OpenLockAction(action?.data?.details?.remoteUrl)
    }
    // Fallback: navigate to href when present, otherwise return a bare object that matches no
    // action type.
    prepareRemote(hrefRemote)
    return if (href != null) NavigateAction(href, hrefRemote, null, pageId) else Any()
}

/** The gradient's start and end as fractions of the box: left to right for "horizontal", else top to bottom; null without a gradient. */
val ComponentStyle.gradientPoints: List<Coordinate>?
    get() = gradientType?.let { listOf(Coordinate(0f, 0f), if (it == "horizontal") Coordinate(1f, 0f) else Coordinate(0f, 1f)) }

/**
 * End point scaled to pixels: a vertical gradient in a 300 by 400 box ends at (0, 400); no
 * gradient gives (0, 0).
 */
fun resolveBottomPoint(style: ComponentStyle, width: Int, height: Int): Coordinate {
    val points = style.gradientPoints
    val x = points?.get(1)?.x?.let { it * width } ?: 0f
    val y = points?.get(1)?.y?.let { it * height } ?: 0f
    return Coordinate(x, y)
}

/**
 * Start point scaled to pixels; gradientPoints always starts at (0, 0), so this is (0, 0) unless
 * no gradient, which is also (0, 0).
 */
fun resolveTopPoint(style: ComponentStyle, width: Int, height: Int): Coordinate {
    val points = style.gradientPoints
    val x = points?.get(0)?.x?.let { it * width } ?: 0f
    val y = points?.get(0)?.y?.let { it * height } ?: 0f
    return Coordinate(x, y)
}

/**
 * An explicit scale type always wins; SVG components default to "fit", everything else to "fill".
 */
fun resolveScaleType(style: ComponentStyle?, componentType: String?): String? {
    return if (componentType == "component:svg" && style?.scaleType == null) {
        "fit"
    } else if (style?.scaleType != null) {
        style.scaleType
    } else {
        "fill"
    }
}

/**
 * Text of the primary app's first item whose type is 3; missing app, items or value give the empty
 * string.
 */
fun findTypeThreeText(config: AppConfig): String {
    val app = findPrimaryApp(config) ?: return ""
    app.items?.forEach { item -> if (item.type == 3) return item.value ?: "" }
    return ""
}

/**
 * Margins are percentages of the given box, horizontal of width and vertical of height. Shadow
 * spread and both offsets are percentages of the content width.
 */
fun buildContainerMetrics(style: ComponentStyle, width: Int, height: Int, isPopup: Boolean): ShadowMetrics {
    val margin = style.margins
    var marginBottomPx = (margin?.bottom ?: 0f) * height / 100f
    if (isPopup) {
        // Popups add the system status bar height to the bottom margin.
        marginBottomPx += Resources.getSystem().let { it.getDimensionPixelSize(it.getIdentifier("status_bar_height", "dimen", "android")) }.toFloat()
    }
    val marginLeftPx = (margin?.left ?: 0f) * width / 100f
    val marginTopPx = (margin?.top ?: 0f) * height / 100f
    val marginRightPx = (margin?.right ?: 0f) * width / 100f
    // Example: a 1000 by 2000 box with 5 on each margin gives 50 px sides and 100 px top and
    // bottom, so content is 900 by 1800.
    val contentW = width - (marginLeftPx + marginRightPx).toInt()
    val contentH = height - (marginTopPx + marginBottomPx).toInt()
    val shadow = style.shadow
    // Spread widens the shadow on all sides: 2 gives 18 px, making the shadow 936 by 1836 and each
    // margin 18 px smaller.
    val spread = if (shadow?.spread != null && shadow.spread!! > 0f) shadow.spread!! * contentW / 100f else 0f
    val contentWidth = contentW.toFloat()
    val doubleSpread = 2 * spread
    val shadowW = (contentWidth + doubleSpread).toInt()
    val shadowH = (contentH + doubleSpread).toInt()
    val offsetX = if (shadow?.offset?.x != null) shadow.offset!!.x!! * contentWidth / 100f else 0f
    val offsetY = if (shadow?.offset?.y != null) shadow.offset!!.y!! * contentWidth / 100f else 0f
    var left = marginLeftPx - spread
    var top = marginTopPx - spread
    var right = marginRightPx - spread
    var bottom = marginBottomPx - spread
    // A positive x offset shrinks the right margin by that amount; a negative one shrinks the left
    // margin.
    if (offsetX != 0f) {
        if (offsetX > 0f) {
            right -= offsetX
        } else {
            left += offsetX
        }
    }
    // A positive y offset shrinks the bottom margin; a negative one shrinks the top.
    if (offsetY != 0f) {
        if (offsetY > 0f) {
            bottom -= offsetY
        } else {
            top += offsetY
        }
    }
    ensureRadiiList(style)
    val shadowMargin = Padding(left, top, right, bottom)
    val shadowColor = shadow?.color?.let { ColorUtils.parseColorOrDefault(it) } ?: Color.GRAY
    // Shadow corners scale against the shadow width, not the original box.
    val cornerRadii = buildCornerRadiiArray(style, shadowW)
    return ShadowMetrics(shadowW, shadowH, shadowMargin, shadowColor, spread, offsetX, offsetY, cornerRadii)
}

fun buildGradientStops(style: ComponentStyle): Pair<IntArray, FloatArray> {
    val colors = ArrayList<Int>()
    val positions = ArrayList<Float>()
    // Colours and positions are paired by index; their lengths are not otherwise checked against
    // each other.
    style.gradientColorStops?.forEach { colors.add(ColorUtils.parseColorOrDefault(it)) }
    style.gradientPositions?.let { positions.addAll(it) }
    // A single colour is repeated so the gradient has at least two stops.
    if (colors.size == 1) {
        // One colour with one position duplicates both, giving two equal stops.
        if (positions.size == 1) {
            colors.add(colors[0])
            positions.add(positions[0])
        } else {
            // One colour with several positions repeats it until counts match: three positions
            // give three colours. With no positions the range is empty and one colour remains.
            for (skip in 1..positions.size - 1) {
                colors.add(colors[0])
            }
        }
    }
    return Pair(colors.toIntArray(), positions.toFloatArray())
}

/**
 * Names and values alternate, so an odd count is rejected before anything else.
 */
fun buildHeaders(vararg inputNamesAndValues: String?): okhttp3.Headers {
    require(inputNamesAndValues.size % 2 == 0) { "Expected alternating header names and values" }
    @Suppress("UNCHECKED_CAST")
    val namesAndValues = inputNamesAndValues.clone() as Array<String?>
    for (i in namesAndValues.indices) {
        // Any null entry rejects the whole call.
        val entry = namesAndValues[i] ?: throw IllegalArgumentException("Headers cannot be null")
        namesAndValues[i] = entry.trim()
    }
    for (i in namesAndValues.indices step 2) {
        val name = namesAndValues[i]!!
        val value = namesAndValues[i + 1]!!
        checkHeaderName(name)
        checkHeaderValue(value, name)
    }
    @Suppress("UNCHECKED_CAST")
    return okhttp3.Headers.headersOf(*(namesAndValues as Array<String>))
}

/**
 * Names must be non-empty and contain only characters from 0x21 to 0x7e, so spaces, control
 * characters and non-ASCII fail.
 */
fun checkHeaderName(name: String) {
    require(name.isNotEmpty()) { "name is empty" }
    for (i in 0 until name.length) {
        val c = name[i].toInt()
        require(!(c <= 0x20 || c >= 0x7f)) {
            okhttp3.internal.format("Unexpected char %#04x at %d in header name: %s", c, i, name).toString()
        }
    }
}

fun checkHeaderValue(value: String, name: String) {
    for (i in 0 until value.length) {
        val c = value[i].toInt()
        // Tab is the one control character allowed in values; other control characters and
        // anything from 0x7f up are rejected.
        if (c != 0x9 && (c <= 0x1f || c >= 0x7f)) {
            val reason = okhttp3.internal.format("Unexpected char %#04x at %d in %s value", c, i, name)
            throw java.lang.IllegalArgumentException(
                if (okhttp3.internal.isSensitiveHeader(name)) {
                    "" + reason
                } else {
                    "$value: $reason"
                },
            )
        }
    }
}
