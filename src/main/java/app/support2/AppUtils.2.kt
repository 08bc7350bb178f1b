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
