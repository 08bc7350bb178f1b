/*
 * Small standalone helpers: screen metrics and size scaling, an easing curve, JSON conversion,
 * font asset download and drawable lookup, screenshots, event bundling, window height, serializer
 * and coroutine context utilities, and a text dump of action settings. The only state they share
 * is Dimens.windowHeight, which updateWindowHeight writes, and the app's files folder from
 * BravoApp.instance, which holds both downloaded assets and screenshots. downloadToFile writes to
 * the path from getCachedFilePath, and isImageAvailable depends on getImageResourceId returning 0
 * when no drawable exists.
 */
@file:JvmName("AppUtils")
package app.support2

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.io.CharConversionException
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.page.FontFile
import app.page.ActionDetails
import app.page.ComponentStyle
import app.deeplink.Dimens
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import app.util.copyStream
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.tormenix.previewer.BravoApp
import logging.Logger3

/**
 * Zero passes; only values below zero throw, and the message names the parameter, e.g. "count
 * cannot be negative but was: -1".
 */
fun checkNonNegative(number: Int, parameterName: String) {
    if (number < 0) {
        throw IllegalArgumentException("$parameterName cannot be negative but was: $number")
    }
}

// Helpers
val density: Float
    get() = Resources.getSystem().displayMetrics.density

/**
 * Scales by densityDpi over the 160 dpi baseline from the system resources, not from any activity;
 * at 480 dpi, 10f.dp is 30f.
 */
val Float.dp: Float
    get() = Resources.getSystem().displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat() * this

/**
 * Cubic ease-in-out starting from 0, with time normalised to half the duration. For change 100 and
 * duration 10: progress 2.5 gives 50 * 0.5³ = 6.25, progress 5 takes the second branch for 50 *
 * ((-1)³ + 2) = 50, and progress 10 gives 100. A duration of 0 makes the normalised progress
 * infinite or NaN.
 */
fun easeInOutCubic(progress: Float, change: Float, duration: Float): Float {
    val t = progress
    val b = 0f
    val c = change
    val d = duration

    val correctedEnd = c / 2f // Half of the total change
    val correctedProgress = t / (d / 2f) // Dividing progress by (duration / 2)

    return if (correctedProgress < 1) {
        correctedEnd * correctedProgress * correctedProgress * correctedProgress + b
    } else {
        correctedEnd * (((correctedProgress - 2) * (correctedProgress - 2)) * (correctedProgress - 2) + 2) + b
    }
}

fun buildConsoleUrl(projectId: String, appId: String): String {
    return "https://console.firebase.google.com/project/$projectId/performance/app/android:$appId"
}

fun isTablet(context: Context): Boolean {
    // Smallest width does not change on rotation, so the answer is the same in portrait and
    // landscape.
    return context.resources.configuration.smallestScreenWidthDp >= 600
}

val screenWidth: Int
    get() = Resources.getSystem().displayMetrics.widthPixels

fun percentOf(percent: Float, value: Int): Float {
    return (percent * value) / 100f
}


/**
 * A size of 0 falls back to 16, which is divided by density and multiplied by a band factor:
 * density 1.0 gives 8, 2.0 gives 12, and 3.0 gives about 13.33. Densities above 4 reuse the 2.5
 * factor.
 */
fun scaleDp(size: Float): Float {
    val sizeValue = if (size == 0f) 16f else size
    return sizeValue / density * when {
        density <= 1.00 -> 0.5f   // Small text size (0.5x)
        density <= 2.0 -> 1.5f  // Medium text size (1.5x)
        density <= 3.0 -> 2.5f   // Large text size (2.5x)
        density <= 4.0 -> 3.5f  // XLarge text size (3.5x)
        else -> 2.5f
    }
}


/**
 * Recursive, and keys stay in the order the iterator yields them. A value of any type not listed,
 * such as a Long or JSONObject.NULL, is dropped without error, so its key is missing from the map.
 */
@Throws(JSONException::class)
fun jsonToMap(json: JSONObject): LinkedHashMap<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    val keys = json.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        val value: Any = json.get(key)
        when (value) {
            is String -> map[key] = value
            is Int -> map[key] = value
            is Double -> map[key] = value
            is Boolean -> map[key] = value
            is JSONObject -> map[key] = jsonToMap(value)
            is JSONArray -> map[key] = jsonArrayToArray(value)
        }
    }
    return map
}

/**
 * Unlisted element types are skipped, so the result can be shorter than the input and later
 * elements shift to lower indices.
 */
fun jsonArrayToArray(array: JSONArray): Array<Any?> {
    val list = ArrayList<Any?>()
    for (i in 0 until array.length()) {
        val value: Any = array[i]
        when (value) {
            is String -> list.add(value)
            is Int -> list.add(value)
            is Double -> list.add(value)
            is Boolean -> list.add(value)
            is JSONObject -> list.add(jsonToMap(value))
            is JSONArray -> list.add(jsonArrayToArray(value))
        }
    }
    return list.toTypedArray()
}

/**
 * Always throws, so a call never returns normally.
 */
@Throws(CharConversionException::class)
fun throwUnsupportedEndianness(ucsEndianness: String?) {
    throw CharConversionException("Unsupported UCS-4 endianness ($ucsEndianness) detected")
}

/**
 * Returns null when the asset has no url, true once the whole stream is copied with an 8192-byte
 * buffer, and false after logging any exception. Both streams are closed by use even on failure.
 */
fun downloadToFile(fontfile: FontFile): Boolean? {
    val url = fontfile.url ?: return null

    val savePath = getCachedFilePath(fontfile)

    return try {
        val input: InputStream = FirebasePerfUrlConnection.openStream(URL(url))
        input.use { inp ->
            FileOutputStream(File(savePath)).use { out ->
                copyStream(inp, out, 8192)
            }
        }
        true
    } catch (e: Exception) {
        Logger3.error("ASSETCACHING saveTo: Error downloading %s: %s", savePath, e.localizedMessage)
        false
    }
}

fun getCachedFilePath(asset: FontFile): String {
    // The app's files folder and the name, so each asset name maps to its own file.
    return "${BravoApp.instance.filesDir}${File.separator}${asset.name}"
}

/**
 * The name is lowercased with the root locale, so "Logo" looks up drawable image_logo;
 * getIdentifier returns 0 when no such drawable exists.
 */
fun getImageResourceId(asset: FontFile, context: Context): Int {
    // Get the resource ID based on the asset name
    val resourceId = context.resources.getIdentifier(
        "image_${asset.name.lowercase(Locale.ROOT)}",  // Convert name to lowercase
        "drawable",                                   // Specify the resource type as "drawable"
        context.packageName                          // Provide the current app's package name
    )
    return resourceId // Return the found resource ID
}

/**
 * Captures the window's root view and writes it into the files folder, named from the Date string.
 * Any throwable is logged and turns into a null result.
 */
fun takeScreenshot(activity: AppCompatActivity): File? {
    val now = Date()
    DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)
    val path = "${BravoApp.instance.filesDir}${File.separator}" + now + ".jpg"

    return try {
        val view: View = activity.window.decorView.rootView
        view.isDrawingCacheEnabled = true
        // The cache is copied into a new bitmap so the image survives the cache being turned off
        // on the next line.
        val bitmap: Bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        val imageFile = File(path)
        val outputStream = FileOutputStream(imageFile)
        val quality = 100
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream)
        outputStream.flush()
        outputStream.close()
        imageFile
    } catch (e: Throwable) {
        Logger3.error("Error taking screenshot %s: %s", path, e.localizedMessage)
        null
    }
}

/**
 * One Bundle per event in input order, so an empty list gives an empty list.
 */
fun toBundles(events: ArrayList<TimedEvent>): ArrayList<Bundle> {
    val resultList = ArrayList<Bundle>()

    for (event in events) {
        val eventBundle = Bundle().apply {
            putInt("event_type", event.type)
            putLong("event_timestamp", event.timestamp)
        }
        resultList.add(eventBundle)
    }

    return resultList
}

/**
 * Writes Dimens.windowHeight. Landscape always takes the larger of display and fallback height.
 * Portrait modal types subtract the system status bar height, e.g. 1920 - 72 = 1848, or 0 if that
 * dimen is not found. The "modal" match is case-sensitive.
 */
fun updateWindowHeight(screenOrientation: Int, advertisementType: String?) {
    if (advertisementType != null && advertisementType.contains("modal", false)) {
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Dimens.windowHeight = if (Dimens.displayHeight > Dimens.fallbackHeight) Dimens.displayHeight else Dimens.fallbackHeight
        } else {
            Dimens.windowHeight = Dimens.displayHeight - Resources.getSystem()
                .getIdentifier("status_bar_height", "dimen", "android")
                .let { resId ->
                    if (resId > 0) Resources.getSystem().getDimensionPixelSize(resId) else 0
                }
        }
    } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        Dimens.windowHeight = if (Dimens.displayHeight > Dimens.fallbackHeight) Dimens.displayHeight else Dimens.fallbackHeight
    } else {
        Dimens.windowHeight = Dimens.displayHeight
    }
}



val ActionDetails.actionFontSize: Float
    get() = this.fontSettings?.size?.toFloat() ?: 12f

/**
 * An already nullable serializer is returned as is, so the unchecked cast only covers a serializer
 * whose descriptor admits null; otherwise it is wrapped to accept null.
 */
fun <T : Any> wrapWithFallback(value: KSerializer<T>): KSerializer<T?> {
    @Suppress("UNCHECKED_CAST") return if (value.descriptor.isNullable) value as KSerializer<T?> else value.nullable
}

/**
 * True only outside demo mode, for an enabled asset with a matching drawable; a null asset gives
 * false.
 */
fun isImageAvailable(asset: FontFile?, context: Context): Boolean {
    return asset?.let { it ->
        if (app.preview.util.AppHelpers.isNotDemoMode() && it.enabled == true) {
            // Check if there's a valid resource id for the image
            getImageResourceId(it, context) != 0
        } else {
            false
        }
    } ?: false
}




/**
 * Compared by identity with the empty singleton; any other context is added onto initial, with its
 * elements taking precedence.
 */
fun mergeContext(initial: CoroutineContext, context: CoroutineContext): CoroutineContext {
    return if (context !== EmptyCoroutineContext) initial + context else initial
}

/**
 * Turns a toString such as "X(text=Hi, size=null)" into "text = Hi", one "key = value" line per
 * entry, with "null" values omitted. A null argument, or an entry without '=', which throws
 * IndexOutOfBoundsException and is caught, gives an empty string.
 */
fun describeSettings(actionDetails: ActionDetails?): String {
    if (actionDetails != null) {
        try {
            val actionDetailsString = actionDetails.toString()
            // Everything after the first '(' is kept; the closing ')' is removed later by
            // substringBeforeLast.
            val dataString = if (actionDetailsString.indexOf('(') != -1) {
                val startIndex = actionDetailsString.indexOf('(') + 1
                val endIndex = actionDetailsString.length
                actionDetailsString.substring(startIndex, endIndex)
            } else {
                actionDetailsString
            }

            // Split into "key=value" entries and drop those whose value is "null"
            val dataList = dataString.substringBeforeLast(')').split(", ")
                .map { it.split("=") }
                .filter { it[1].trim() != "null" }
                .map { "${it[0].trim()} = ${it[1].trim()}" }

            return dataList.joinToString("\n")
        } catch (e: IndexOutOfBoundsException) {
        }
    }
    return ""
}

/** An event's type and time, as toBundles puts them in a Bundle. */
class TimedEvent(val type: Int, val timestamp: Long)

// The model carries no font settings on an action nor an enabled flag on an asset: the defaults
// (12 sp, not shown) hold.
private val ActionDetails.fontSettings: ComponentStyle? get() = null
private val ComponentStyle.size: Float? get() = fontSize
private val FontFile.enabled: Boolean? get() = null
