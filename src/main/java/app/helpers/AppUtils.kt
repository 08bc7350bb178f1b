package app.helpers

import app.page.ApiError
import api.ErrorResponse
import services.AppServices
import timber.log.Timber
import kotlin.time.toTimeUnit

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.TypedValue

import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aachartcreator.aa_toAAOptions

import design.vitaminak.myfirst150wordslite.R

import app.preview.render.layoutView

import java.io.File
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import app.page.ActionDetails
import model.ChartData
import app.page.ComponentStyle
import app.support2.jsonArrayToArray

@Suppress("unused")
object AppUtils {
    /** Logs [message] about [task] of [queue] at FINE (DispatchRunnable(2)). */
    @JvmStatic fun logEntry(task: scheduling.TaskScheduler.Task, queue: String, message: String) =
        scheduling.TaskScheduler.logger.fine("$queue ${task.name}: $message")

    @JvmStatic fun formatDuration(nanos: Long): String = "${nanos / 1_000_000} ms"


    /**
     * Convert a duration value from one time unit to another.
     *
     * @param value The numeric duration value to convert.
     * @param sourceUnit The current time unit of [value].
     * @param targetUnit The desired time unit for the result.
     * @return The converted duration represented in [targetUnit].
     */
    fun convertDuration(value: Double, sourceUnit: kotlin.time.DurationUnit, targetUnit: kotlin.time.DurationUnit): Double {
        // i is the result of converting one source unit into target units. A positive i multiplies
        // directly; for i=1000, 2.5 becomes 2500. Otherwise the value is divided by the factor in
        // the opposite direction, so the fraction is kept instead of becoming zero.
        val i = targetUnit.toTimeUnit().convert(1, sourceUnit.toTimeUnit())
        return if (i > 0) {
            value * i
        } else {
            value / sourceUnit.toTimeUnit().convert(1, targetUnit.toTimeUnit())
        }
    }

    fun convertTime(value: Long, sourceUnit: kotlin.time.DurationUnit, targetUnit: kotlin.time.DurationUnit): Long {
        return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
    }

    fun requireValidRange(toIndex: Int, size: Int) {
        // toIndex equal to size passes, as an exclusive end.
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }

    /**
     * Returns the index of the first delimiter (when [delimiter] is true) or the first
     * non-delimiter (when false) between [startIndex] and [endIndex], or [endIndex].
     */
    fun indexOfDelimiter(
        str: String,
        startIndex: Int,
        endIndex: Int,
        delimiter: Boolean
    ): Int {
        for (i in startIndex until endIndex) {
            val c = str[i]
            // True for token characters: control characters other than tab, 0x7F and above,
            // digits, letters and ':'. Everything else (tab, space and the other ASCII
            // punctuation) is a delimiter. For "Wed, 09" scanned from 0 with delimiter true, the
            // result is 3, the comma.
            if ((c.code < 0x20 && c.code != 0x9 || c.code >= 0x7F || c.code <= 0x39 && '0' <= c || c.code <= 0x7a && 'a' <= c || c.code <= 0x5a && 'A' <= c || c.code == 0x3a) == (!delimiter)) {
                return i
            }
        }
        return endIndex
    }

    // The tokens of a cookie's expiry date (RFC 6265 5.1.1).
    private val YEAR_PATTERN = java.util.regex.Pattern.compile("(\\d{2,4})[^\\d]*")
    private val MONTH_PATTERN = java.util.regex.Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*")
    private val DAY_OF_MONTH_PATTERN = java.util.regex.Pattern.compile("(\\d{1,2})[^\\d]*")
    private val TIME_PATTERN = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*")

    fun parseHttpDateToMillis(length: Int, value: String): Long {
        var year = -1
        var month = -1
        var dayOfMonth = -1
        var hour = -1
        var minute = -1
        var second = -1

        // Characters at or beyond length are never scanned.
        val limit = length
        var pos = indexOfDelimiter(value, 0, limit, false)

        val m = TIME_PATTERN.matcher(value)

        // Each token between delimiters is tried against time, day, month and year, in that order.
        // A field is filled only by the first token that matches it. After that, matching tokens
        // fall through to the next pattern.
        while (pos < limit) {
            val end = indexOfDelimiter(value, pos + 1, limit, true)
            m.region(pos, end)

            when {
                // Time of day
                hour == -1 && m.usePattern(TIME_PATTERN).matches() -> {
                    hour = m.group(1).toInt()
                    minute = m.group(2).toInt()
                    second = m.group(3).toInt()
                }

                // Day of month
                dayOfMonth == -1 && m.usePattern(DAY_OF_MONTH_PATTERN).matches() -> {
                    dayOfMonth = m.group(1).toInt()
                }

                // Month name
                month == -1 && m.usePattern(MONTH_PATTERN).matches() -> {
                    val token = m.group(1).lowercase(Locale.US)
                    val tag = MONTH_PATTERN.pattern()
                    month = tag.indexOf(token) / 4
                }

                // Year
                year == -1 && m.usePattern(YEAR_PATTERN).matches() -> {
                    year = m.group(1).toInt()
                }
            }

            pos = indexOfDelimiter(value, end + 1, limit, false)
        }

        // Normalize two-digit years
        if (year in 70..99) year += 1_900
        if (year in 0..69) year += 2_000

        // Validate
        require(year >= 1601)
        require(month != -1)
        require(dayOfMonth in 1..31)
        require(hour in 0..23)
        require(minute in 0..59)
        require(second in 0..59)

        val c = GregorianCalendar(okhttp3.internal.UTC).apply {
            // With leniency off, an impossible date such as 31 February throws when timeInMillis
            // is read instead of rolling into the next month.
            isLenient = false
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
            set(Calendar.MILLISECOND, 0)
        }
        return c.timeInMillis
    }

    fun resolveThemeAttr(context: Context, attrResId: Int): Int {
        val attrs = TypedValue()
        // Returns -1 when the attribute is not in the theme. With references resolved, resourceId
        // is 0 when the attribute holds an inline value rather than a resource.
        if (!context.theme.resolveAttribute(attrResId, attrs, true)) return -1

        return attrs.resourceId
    }

    fun parseErrorResponse(response: okhttp3.Response): ApiError {
        val code = response.code
        val rawBody = response.body?.string()
        return if (rawBody != null) {
            // On any parse exception the raw body is logged, and the message is rebuilt from the
            // response.
            try {
                AppServices.json().decodeFromString(ApiError.serializer(), rawBody)
            } catch (e: Exception) {
                Timber.e("Exception %s parsing %s", e.localizedMessage, rawBody)
                ApiError(code, getErrorMessage(response))
            }
        } else {
            Timber.e("response.body.string() is null: %s", response)
            ApiError(code, getErrorMessage(response))
        }
    }

    fun getErrorMessage(response: okhttp3.Response): String {
        var message: String = response.message
        val responseString: String? = try {
            // The body is read inside use, so it is closed afterwards. Any failure while reading
            // returns "".
            response.body?.use { body ->
                body.string()
            }
        }
        catch (e: Exception) {
            return ""
        }
        try {
            // A non-empty message is returned unchanged. The fallbacks below run only when it is
            // empty.
            if (message.isNotEmpty()) {
            }
            else if (responseString != null) {
                // Order of fallbacks: the parsed body, then the prior response, then the generic
                // alert text.
                return parseErrorMessage(responseString)
            } else {
                val priorResponse = response.priorResponse
                if (priorResponse != null) {
                    return getPriorErrorMessage(priorResponse)
                } else {
                    message = ""
                }
            }
            if (message == "") {
                val defaultErrorMessage = AppServices.context().getString(R.string.alert_generic_error)
                printHeaders(response.headers)
                message =
                    defaultErrorMessage + "(" + response.code + ")"
            }
        } catch (e: Exception) {
            return ""
        }
        return message
    }

    fun getPriorErrorMessage(response: okhttp3.Response): String {
        var error: String? = null
        // Reads the body of the prior response, not of response. A null prior response throws NullPointerException.
        val responseString: String? = response.priorResponse!!.body?.use { body ->
            body.string()
        }
        if (responseString != null) {
            error = parseErrorMessage(responseString)
            if (error != null) {
                return error
            }
        }
        val defaultErrorMessage = AppServices.context().getString(R.string.alert_generic_error)
        printHeaders(response.priorResponse!!.headers)
        return defaultErrorMessage + "(" + response.priorResponse!!.code + ")"
    }

    fun parseErrorMessage(responseString: String): String {
        try {
            val parsedError = AppServices.json().decodeFromString(ApiError.serializer(), responseString)
            // status is not checked here. A body carrying only status still goes to the
            // ErrorResponse schema, and so does any parse failure.
            return if (
                parsedError.code == null &&
                parsedError.detail == null &&
                parsedError.message == null &&
                parsedError.reason == null
            ) {
                parseApiErrorMessage(responseString)
            } else {
                formatError(parsedError)
            }
        } catch (e: Exception) {
            return parseApiErrorMessage(responseString)
        }

    }

    fun parseApiErrorMessage(responseString: String): String {
        // Never throws. Any failure, or a missing details.message, yields the generic alert text.
        return try {
            val parsedError = AppServices.json().decodeFromString(ErrorResponse.serializer(), responseString)
            parsedError.details?.message ?: AppServices.context().getString(R.string.alert_generic_error)
        } catch (e: Exception) {
            AppServices.context().getString(R.string.alert_generic_error)
        }

    }

    /**
     * Returns the last element of the progression that starts at [from], moves by [step]
     * and does not pass [to]. The [step] must not be zero.
     */
    fun alignToStep(from: Int, to: Int, step: Int): Int {
        // The remainders are normalised into 0 until |step| so negative operands work. For from=0,
        // to=10, step=3, toMod=1 and fromMod=0, giving 10-1=9 (0,3,6,9). For from=10, to=0,
        // step=-3, the result is 0+1=1 (10,7,4,1).
        return when {
            step > 0 -> {
                // A range that is empty or has a single element returns to unchanged.
                if (from >= to) to else {
                    val toMod = (to % step).let { if (it < 0) it + step else it }
                    val fromMod = (from % step).let { if (it < 0) it + step else it }
                    to - ((toMod - fromMod) % step).let { if (it < 0) it + step else it }
                }
            }
            step < 0 -> {
                if (from <= to) to else {
                    val absStep = -step
                    val fromMod = (from % absStep).let { if (it < 0) it + absStep else it }
                    val toMod = (to % absStep).let { if (it < 0) it + absStep else it }
                    to + ((fromMod - toMod) % absStep).let { if (it < 0) it + absStep else it }
                }
            }
            else -> {
                throw IllegalArgumentException("Step is zero.")
            }
        }
    }

    fun isJsonResponse(response: okhttp3.Response): Boolean {
        // A null body makes both sides null, so the result is false. Both comparisons are exact and
        // case-sensitive.
        return  (response.body?.contentType()?.type == "application" &&
                response.body?.contentType()?.subtype == "json")
    }

    fun isPortrait(context: Context?): Boolean {

        // A null context gives false, and so does any orientation other than portrait.
        val resources = context?.resources ?: return false

        return resources
            .configuration
            ?.orientation == Configuration.ORIENTATION_PORTRAIT

    }

    /**
     * Returns false for GET and HEAD, true for every other method.
     */
    fun hasRequestBody(method: String) = method != "GET" && method != "HEAD"

    fun printHeaders(responseHeaders: okhttp3.Headers) {
        for (i in 0 until responseHeaders.size) {
            val fullHeader = "${ responseHeaders.name(i) }: ${responseHeaders.value(i)}"
            println(fullHeader)
        }
    }

    fun formatError(errorResponse: ApiError): String {
        // Pieces are appended in order: code, message, then detail, reason and status in
        // parentheses. Blank pieces are skipped. Code 404 with message "Not found" and detail "x"
        // gives "Error 404: Not found (x)".
        var message: String = errorResponse.code.let { error ->
            if (error !== null) "Error $error: " else ""
        }
        if (errorResponse.message !== null) {
            if (!errorResponse.message.isBlank()) {
                message += errorResponse.message
            }
        }
        if (errorResponse.detail !== null) {
            if (!errorResponse.detail.isBlank()) {
                message += " (${ errorResponse.detail })"
            }
        }
        if (errorResponse.reason !== null) {
            if (!errorResponse.reason.isBlank()) {
                message += " (Reason: ${ errorResponse.reason })"
            }
        }
        if (errorResponse.status !== null) {
            if (!errorResponse.status.isBlank()) {
                message += " (Status: ${ errorResponse.status })"
            }
        }
        // The generic text is used only when every piece was null or blank.
        if (message == "") {
            val defaultErrorMessage = AppServices.context().getString(R.string.alert_generic_error)
            message = defaultErrorMessage
        }
        return message
    }

    fun computeBounds(array: FloatArray): RectF {
        val bounds = RectF(
            Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY,
            Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY
        )
        // Values are read as x,y pairs, and a trailing odd element is ignored. Each coordinate is
        // rounded to one decimal, so 2.46 becomes 2.5.
        var idx = 1
        while (idx < array.size) {
            val x = (Math.round(array[idx - 1] * 10F) / 10F)
            val y = (Math.round(array[idx] * 10F) / 10F)
            bounds.left = if (x < bounds.left) x else bounds.left
            bounds.top = if (y < bounds.top) y else bounds.top
            bounds.right = if (x > bounds.right) x else bounds.right
            bounds.bottom = if (y > bounds.bottom) y else bounds.bottom
            idx += 2
        }
        // sort swaps edges so that left <= right and top <= bottom. For an empty array this turns
        // the infinities around, giving left -inf and right +inf.
        bounds.sort()
        return bounds
    }


    fun unwrapOrNull(value: f2.n_2<*>?): Any? = value?.b()

    fun buildGlideRegistry(
        builder: com.bumptech.glide.b_2,
        manifestModules: List<Any>,
        appGlideModule: H1.a_2?
    ): com.bumptech.glide.h {
        val bitmapPool = builder.a
        val diskCache = builder.d
        val glideContext = builder.c
        val context = glideContext.applicationContext
        val glideComponents = glideContext.h
        val registry = com.bumptech.glide.h()
        // Every add to registry.g.a is made while holding the monitor of registry.g.
        synchronized(registry.g) {
            registry.g.a.add(u0.n_2())
        }
        if (Build.VERSION.SDK_INT >= 27) {
            synchronized(registry.g) {
                registry.g.a.add(u0.u_2())
            }
        }
        val resources = context.resources
        val parsers = registry.e()
        val gifDrawableDecoder = y0.a_2(context, parsers, bitmapPool, diskCache)
        val gifBitmapDecoder = a0.a_2(23)
        val fileDescriptorDecoder = u0.E_2(bitmapPool, gifBitmapDecoder)
        val downsampler = u0.q_2(registry.e(), resources.displayMetrics, bitmapPool, diskCache)
        val byteBufferBitmapDecoder: l0.k_2
        val streamBitmapDecoder: l0.k_2
        // Both bitmap decoders are chosen together, so ByteBuffer and InputStream sources always
        // use the same kind of decoder. The BitmapDrawable decoders below wrap these same two
        // choices.
        if (Build.VERSION.SDK_INT < 28 || !(glideComponents.b as Map<*, *>).containsKey(com.bumptech.glide.c::class.java)) {
            byteBufferBitmapDecoder = u0.g(downsampler, 0)
            streamBitmapDecoder = u0.a_2(2, downsampler, diskCache)
        } else {
            streamBitmapDecoder = u0.h(1)
            byteBufferBitmapDecoder = u0.h(0)
        }
        if (Build.VERSION.SDK_INT >= 28) {
            registry.d(
                "Animation",
                InputStream::class.java,
                Drawable::class.java,
                w0.a_2(i.c(27, parsers, diskCache), 1)
            )
            registry.d(
                "Animation",
                ByteBuffer::class.java,
                Drawable::class.java,
                w0.a_2(i.c(27, parsers, diskCache), 0)
            )
        }
        val resourceDrawableDecoder = w0.d_2(context)
        val resourceLoaderStreamFactory = y1.k_2(context, 3)
        val resourceLoaderFileDescriptorFactory = H1.b_2(context)
        val resourceLoaderUriFactory = c1.j(context, 1)
        val bitmapEncoder = u0.b_2(diskCache)
        val drawableBytesTranscoder = z0.c(1)
        val byteBufferRewinder = r0.C_2(5)
        val streamRewinder = I6.h(diskCache, 19)
        val byteArrayEncoder = A5.y_2(6)
        registry.b(ByteBuffer::class.java, byteBufferRewinder)
        registry.b(InputStream::class.java, streamRewinder)
        registry.d("Bitmap", ByteBuffer::class.java, Bitmap::class.java, byteBufferBitmapDecoder)
        registry.d("Bitmap", InputStream::class.java, Bitmap::class.java, streamBitmapDecoder)
        // Build.FINGERPRINT is "robolectric" under Robolectric tests, so this registration is
        // skipped there.
        if ("robolectric" != Build.FINGERPRINT) {
            registry.d(
                "Bitmap",
                ParcelFileDescriptor::class.java,
                Bitmap::class.java,
                u0.g(downsampler, 1)
            )
        }
        registry.d(
            "Bitmap",
            AssetFileDescriptor::class.java,
            Bitmap::class.java,
            u0.E_2(bitmapPool, a3.a_2(21))
        )
        registry.d("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, fileDescriptorDecoder)
        registry.a(Bitmap::class.java, Bitmap::class.java, r0.C_2.b)
        registry.d("Bitmap", Bitmap::class.java, Bitmap::class.java, Y0.d_2(1))
        registry.c(Bitmap::class.java, bitmapEncoder)
        val bitmapDrawableDecoder = resources.let {
            u0.a_2(
                it,
                byteBufferBitmapDecoder
            )
        }
        registry.d(
            "BitmapDrawable",
            ByteBuffer::class.java,
            BitmapDrawable::class.java,
            bitmapDrawableDecoder
        )
        registry.d(
            "BitmapDrawable",
            InputStream::class.java,
            BitmapDrawable::class.java,
            resources.let {
                u0.a_2(
                    it,
                    streamBitmapDecoder
                )
            }
        )
        registry.d(
            "BitmapDrawable",
            ParcelFileDescriptor::class.java,
            BitmapDrawable::class.java,
            resources.let {
                u0.a_2(
                    it,
                    fileDescriptorDecoder
                )
            }
        )
        registry.c(
            BitmapDrawable::class.java,
            i.c(
                22,
                bitmapPool,
                bitmapEncoder
            )
        )
        registry.d(
            "Animation",
            InputStream::class.java,
            y0.c::class.java,
            y0.i_2(parsers, gifDrawableDecoder, diskCache)
        )
        registry.d("Animation", ByteBuffer::class.java, y0.c::class.java, gifDrawableDecoder)
        registry.c(y0.c::class.java, a3.a_2(29))
        registry.a(k0.d_2::class.java, k0.d_2::class.java, r0.C_2.b)
        registry.d(
            "Bitmap",
            k0.d_2::class.java,
            Bitmap::class.java,
            u0.c(bitmapPool)
        )
        registry.d("legacy_append", Uri::class.java, Drawable::class.java, resourceDrawableDecoder)
        registry.d(
            "legacy_append",
            Uri::class.java,
            Bitmap::class.java,
            u0.a_2(1, resourceDrawableDecoder, bitmapPool)
        )
        registry.h(com.bumptech.glide.load.data.h(2))
        registry.a(File::class.java, ByteBuffer::class.java, r0.C_2(6))
        registry.a(File::class.java, InputStream::class.java, r0.g(r0.C_2(9)))
        registry.d("legacy_append", File::class.java, File::class.java, Y0.d_2(3))
        registry.a(
            File::class.java,
            ParcelFileDescriptor::class.java,
            r0.g(r0.C_2(8))
        )
        registry.a(File::class.java, File::class.java, r0.C_2.b)
        registry.h(com.bumptech.glide.load.data.m(diskCache))
        if ("robolectric" != Build.FINGERPRINT) {
            registry.h(com.bumptech.glide.load.data.h(1))
        }
        // Both the primitive int class and the boxed Integer class are registered, because they
        // are distinct Class objects and a lookup by one never matches the other.
        registry.a(Integer.TYPE, InputStream::class.java, resourceLoaderStreamFactory)
        registry.a(Int::class.javaObjectType, InputStream::class.java, resourceLoaderStreamFactory)
        registry.a(Integer.TYPE, AssetFileDescriptor::class.java, resourceLoaderFileDescriptorFactory)
        registry.a(Int::class.javaObjectType, AssetFileDescriptor::class.java, resourceLoaderFileDescriptorFactory)
        registry.a(Integer.TYPE, Drawable::class.java, resourceLoaderUriFactory)
        registry.a(Int::class.javaObjectType, Drawable::class.java, resourceLoaderUriFactory)
        registry.a(Uri::class.java, InputStream::class.java, y1.k_2(context, 4))
        registry.a(Uri::class.java, AssetFileDescriptor::class.java, c1.j(context, 2))
        val uriLoaderFactory = s3.c(resources, 27)
        val assetFileDescriptorLoaderFactory = A2.o_2(resources, 21)
        val streamLoaderFactory = r0.A_2(resources)
        registry.a(Int::class.javaObjectType, Uri::class.java, uriLoaderFactory)
        registry.a(Integer.TYPE, Uri::class.java, uriLoaderFactory)
        registry.a(Int::class.javaObjectType, AssetFileDescriptor::class.java, assetFileDescriptorLoaderFactory)
        registry.a(Integer.TYPE, AssetFileDescriptor::class.java, assetFileDescriptorLoaderFactory)
        registry.a(Int::class.javaObjectType, InputStream::class.java, streamLoaderFactory)
        registry.a(Integer.TYPE, InputStream::class.java, streamLoaderFactory)
        registry.a(String::class.java, InputStream::class.java, I6.h(18, 0.toByte()))
        // Several source/target pairs, such as Uri to InputStream, are registered more than once.
        // Moving a call changes their relative order.
        registry.a(Uri::class.java, InputStream::class.java, I6.h(18, 0.toByte()))
        registry.a(String::class.java, InputStream::class.java, r0.C_2(12))
        registry.a(String::class.java, ParcelFileDescriptor::class.java, r0.C_2(11))
        registry.a(String::class.java, AssetFileDescriptor::class.java, r0.C_2(10))
        registry.a(Uri::class.java, InputStream::class.java, A2.o_2(context.assets, 20))
        registry.a(
            Uri::class.java,
            AssetFileDescriptor::class.java,
            w1.i_2(context.assets, 26)
        )
        registry.a(Uri::class.java, InputStream::class.java, y1.k_2(context, 5))
        registry.a(Uri::class.java, InputStream::class.java, A0.q_2(context, 2))
        if (Build.VERSION.SDK_INT >= 29) {
            registry.a(
                Uri::class.java,
                InputStream::class.java,
                s0.b_2(context, InputStream::class.java)
            )
            registry.a(
                Uri::class.java,
                ParcelFileDescriptor::class.java,
                s0.b_2(context, ParcelFileDescriptor::class.java)
            )
        }
        val contentResolver = context.contentResolver
        registry.a(Uri::class.java, InputStream::class.java, A2.o_2(contentResolver, 22))
        registry.a(Uri::class.java, ParcelFileDescriptor::class.java, w1.i_2(contentResolver, 28))
        registry.a(Uri::class.java, AssetFileDescriptor::class.java, s3.c(contentResolver, 28))
        registry.a(Uri::class.java, InputStream::class.java, r0.C_2(13))
        registry.a(URL::class.java, InputStream::class.java, a3.a_2(19))
        registry.a(Uri::class.java, File::class.java, A0.q_2(context, 1))
        registry.a(r0.h::class.java, InputStream::class.java, account.B_2())
        registry.a(ByteArray::class.java, ByteBuffer::class.java, r0.C_2(2))
        registry.a(ByteArray::class.java, InputStream::class.java, r0.C_2(4))
        registry.a(Uri::class.java, Uri::class.java, r0.C_2.b)
        registry.a(Drawable::class.java, Drawable::class.java, r0.C_2.b)
        registry.d("legacy_append", Drawable::class.java, Drawable::class.java, Y0.d_2(2))
        registry.i(Bitmap::class.java, BitmapDrawable::class.java, r0.A_2(resources))
        registry.i(Bitmap::class.java, ByteArray::class.java, byteArrayEncoder)
        registry.i(Drawable::class.java, ByteArray::class.java, X.a_2(bitmapPool, byteArrayEncoder, drawableBytesTranscoder, 13))
        registry.i(y0.c::class.java, ByteArray::class.java, drawableBytesTranscoder)
        val legacyByteBufferDecoder = u0.E_2(bitmapPool, a0.a_2(22))
        registry.d("legacy_append", ByteBuffer::class.java, Bitmap::class.java, legacyByteBufferDecoder)
        registry.d("legacy_append", ByteBuffer::class.java, BitmapDrawable::class.java, u0.a_2(resources, legacyByteBufferDecoder))
        // Only an empty list gets past this check. For any other list, the first element's class
        // is read and ClassCastException is thrown.
        val manifestIterator = manifestModules.iterator()
        if (manifestIterator.hasNext()) {
            // No manifest module type is supported by this build.
            manifestIterator.next().javaClass
            throw ClassCastException()
        }
        // Runs after every default registration, so it receives the fully built registry.
        appGlideModule?.R(context, builder, registry)
        return registry
    }

    fun findWrappedResponse(error: w5.e): g5.c? {
        return when (error) {
            is y5.V_2 -> findWrappedResponse(error.a)
            else -> null
        }
    }

    fun drawChart(
        view: AAChartView,
        viewStyle: ComponentStyle?,
        referenceWidth: Int,
        referenceHeight: Int,
        details: ActionDetails?,
        includeLayout: Boolean
    ) {
        if (includeLayout) {
            view.layoutView(
                viewStyle,
                referenceWidth,
                referenceHeight
            )
        }
        val backgroundColor: String? = viewStyle?.backgroundColor
        // A null or empty colour string becomes 0.
        val backgroundColorInt: Int =
            if (backgroundColor != null && backgroundColor != "") {
                H1.a_2.b0(backgroundColor)
            } else {
                0
            }
        // A null details or an unknown chartType falls back to Bar. "multiline" and "line" both
        // map to Line.
        val aAChartModel = AAChartModel()
            .chartType(
                details?.chartType?.let { stringType ->
                    when (stringType) {
                        "column" -> AAChartType.Column
                        "multiline" -> AAChartType.Line
                        "line" -> AAChartType.Line
                        "progress" -> AAChartType.Area
                        "bar" -> AAChartType.Bar
                        "pie" -> AAChartType.Pie
                        else -> null
                    }
                }
                ?: AAChartType.Bar
            )
            .title(details?.title ?: "")
            .dataLabelsEnabled(true)
            .yAxisTitle("")
            .backgroundColor(backgroundColorInt)

        val aaChartModel = aAChartModel
            .categories(
                details?.categories
                    ?.filterNotNull()
                    ?.toTypedArray()
                    ?: emptyArray()
            )
            .yAxisGridLineWidth(1F)

        val series = aaChartModel
            .series(
                details?.series?.mapNotNull { s: ChartData ->
                    val array = try {
                        // Series whose data is not a valid JSON array are dropped without error.
                        JSONArray(s.data)
                    } catch (e: JSONException) {
                        null
                    }
                    array?.let {
                        AASeriesElement().run {
                            name = s.name
                            // Counts all series, including ones later dropped for bad data.
                            showInLegend = details.series.size > 1
                            data = jsonArrayToArray(it)
                            details.colors?.let {
                                // indexOf compares with equals, so equal entries all take the
                                // colour at the first one's index. Series past the end of colors
                                // keep the default colour.
                                if (it.size > details.series.indexOf(s)) {
                                    color = details.colors[details.series.indexOf(s)]
                                }
                            }
                            this
                        }
                    }
                }?.toTypedArray() ?: emptyArray())
        details?.colors?.let {
            series.colorsTheme = it.toTypedArray()
        }
        view.aa_drawChartWithChartOptions(
            series.aa_toAAOptions()
        )
    }
}
