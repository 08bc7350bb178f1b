package app.support2

import N.ActionDetails
import N.FontFile
import N4.t_2
import M6.d_2
import U.Dimens
import V6.c
import J1.h
import c2.j
import app.text.l_2
import app.serialization.a_2
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import y5.K_2
import Q4.i_2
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

/**
 * One Bundle per event, in input order; an empty list gives an empty result.
 */
fun toBundles(events: ArrayList<j>): ArrayList<Bundle> {
    val resultList = ArrayList<Bundle>()

    for (event in events) {
        val eventBundle = Bundle().apply {
            putInt("event_type", event.a)
            putLong("event_timestamp", event.b)
        }
        resultList.add(eventBundle)
    }

    return resultList
}

fun updateWindowHeight(screenOrientation: Int, advertisementType: String?) {
    if (advertisementType != null && l_2.u0(advertisementType, "modal", false)) {
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the height is never below fallbackHeight.
            Dimens.windowHeight = if (Dimens.displayHeight > Dimens.fallbackHeight) Dimens.displayHeight else Dimens.fallbackHeight
        } else {
            // In portrait the status bar height is subtracted, or nothing if the system has no
            // such dimension, because getIdentifier returns 0 then.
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

/**
 * Returns null when there is no url, false on any exception and true after the copy; both streams
 * are closed by use.
 */
fun downloadToFile(fontfile: FontFile): Boolean? {
    val url = fontfile.url ?: return null

    val savePath = getCachedFilePath(fontfile)

    return try {
        val input: InputStream = FirebasePerfUrlConnection.openStream(URL(url))
        input.use { inp ->
            FileOutputStream(File(savePath)).use { out ->
                h.g(inp, out, 8192)
            }
        }
        true
    } catch (e: Exception) {
        c.a.c("ASSETCACHING saveTo: Error downloading %s: %s", savePath, e.localizedMessage)
        false
    }
}

fun getImageResourceId(asset: FontFile, context: Context): Int {
    // Get the resource ID based on the asset name
    val resourceId = context.resources.getIdentifier(
        "image_${asset.name.lowercase(Locale.ROOT)}",  // Convert name to lowercase
        "drawable",                                   // Specify the resource type as "drawable"
        context.packageName                          // Provide the current app's package name
    )
    return resourceId // Return the found resource ID
}

val ActionDetails.actionFontSize: Float
    get() = this.fontSettings?.size?.toFloat() ?: 12f

fun wrapWithFallback(value: a_2): a_2 {
    return if (value.c().c()) value else K_2(value)
}

/**
 * False for a null asset, when enabled is null or false, or when no matching drawable exists.
 */
fun isImageAvailable(asset: FontFile?, context: Context): Boolean {
    return asset?.let { it ->
        if (com.bumptech.glide.d_2.isNotDemoMode() && it.enabled == true) {
            // Check if there's a valid resource id for the image
            getImageResourceId(it, context) != 0
        } else {
            false
        }
    } ?: false
}


fun getCachedFilePath(asset: FontFile): String {
    // Plain concatenation with no separator, so each asset name maps to its own file.
    return "${d_2.R()}${asset.name}"
}

fun takeScreenshot(activity: AppCompatActivity): File? {
    val now = Date()
    DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)
    val path = d_2.R() + now + ".jpg"

    return try {
        val view: View = activity.window.decorView.rootView
        // The drawing cache is on only while the bitmap is made and is turned off right after.
        view.isDrawingCacheEnabled = true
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
        c.a.c("Error taking screenshot %s: %s", path, e.localizedMessage)
        null
    }
}

fun mergeContext(initial: i_2, context: i_2): i_2 {
    return if (context !== Q4.j.a) context.fold(initial, Q4.b_2(1)) as i_2 else initial
}

fun describeSettings(actionDetails: ActionDetails?): String {
    if (actionDetails != null) {
        try {
            val actionDetailsString = actionDetails.toString()
            // Only text after the first '(' is used; without one the whole string is used.
            val dataString = if (l_2.B0(actionDetailsString, '(', 0, false, 6) != -1) {
                val startIndex = l_2.B0(actionDetailsString, '(', 0, false, 6) + 1
                val endIndex = actionDetailsString.length
                actionDetailsString.substring(startIndex, endIndex)
            } else {
                actionDetailsString
            }

            // Split into "key=value" entries and drop those whose value is "null"
            val dataList = l_2.N0(l_2.S0(dataString, ')'), arrayOf(", "))
                .map { l_2.N0(it, arrayOf("=")) }
                .filter { l_2.V0(it[1]).toString() != "null" }
                .map { "${l_2.V0(it[0])} = ${l_2.V0(it[1])}" }

            return t_2.M0(dataList, "\n", null, null, null, 62)
        } catch (e: IndexOutOfBoundsException) {
        }
    }
    return ""
}
