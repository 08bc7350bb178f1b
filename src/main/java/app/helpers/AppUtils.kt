/*
 * Groups stateless helpers for converting time units, parsing cookie-style HTTP dates, building
 * user-facing error text from OkHttp responses, computing point bounds, assembling a Glide
 * component registry and drawing AAChartView charts. On the error path, a response body is read
 * once as text and passed to parseErrorMessage, which tries ApiError, then ErrorResponse, then the
 * generic alert string from resources. Date parsing splits the input into tokens with
 * indexOfDelimiter and matches each token against shared precompiled patterns, which are the
 * object's only state. The Glide registry is filled in a fixed order, because entries added
 * earlier for the same types are tried first.
 */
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

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.data.InputStreamRewinder
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.model.*
import com.bumptech.glide.load.model.stream.*
import com.bumptech.glide.load.resource.bitmap.*
import com.bumptech.glide.load.resource.bytes.ByteBufferRewinder
import com.bumptech.glide.load.resource.drawable.AnimatedImageDecoder
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder
import com.bumptech.glide.load.resource.drawable.UnitDrawableDecoder
import com.bumptech.glide.load.resource.file.FileDecoder
import com.bumptech.glide.load.resource.gif.*
import com.bumptech.glide.load.resource.transcode.*
import com.bumptech.glide.module.AppGlideModule
import util.CommonUtils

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

    /**
     * Integer division truncates toward zero, so 1_999_999 ns gives "1 ms" and 999_999 ns gives "0
     * ms".
     */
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
        // TimeUnit.convert truncates, so this is the number of target units in one source unit. It
        // is 0 when the target is coarser. For example, seconds to milliseconds gives 1000, and
        // milliseconds to seconds gives 0.
        val i = targetUnit.toTimeUnit().convert(1, sourceUnit.toTimeUnit())
        // When the target is finer or equal (i >= 1), multiply. Otherwise divide by the number of
        // source units in one target unit. For example, 1500.0 ms to seconds is 1500.0 / 1000 =
        // 1.5, with no truncation because the value is a Double.
        return if (i > 0) {
            value * i
        } else {
            value / sourceUnit.toTimeUnit().convert(1, targetUnit.toTimeUnit())
        }
    }

    fun convertTime(value: Long, sourceUnit: kotlin.time.DurationUnit, targetUnit: kotlin.time.DurationUnit): Long {
        // Unlike convertDuration, this uses TimeUnit.convert directly, so coarsening truncates
        // (1999 ms becomes 1 s) and results that overflow saturate at Long.MAX_VALUE or
        // Long.MIN_VALUE.
        return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
    }

    fun requireValidRange(toIndex: Int, size: Int) {
        // Only the upper bound is checked, and toIndex equal to size passes, matching an exclusive
        // end index.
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
        // The scan is half-open: startIndex is included and endIndex is not. An empty range
        // returns endIndex unchanged.
        for (i in startIndex until endIndex) {
            val c = str[i]
            // The left side is true for token characters: control characters other than tab, codes
            // from 0x7F up, digits, ASCII letters and ':'. Everything else, such as space, ',' and
            // '-', is a delimiter. For "Wed, 21" searching from 1 for a delimiter, the result is 3
            // (the comma).
            if ((c.code < 0x20 && c.code != 0x9 || c.code >= 0x7F || c.code <= 0x39 && '0' <= c || c.code <= 0x7a && 'a' <= c || c.code <= 0x5a && 'A' <= c || c.code == 0x3a) == (!delimiter)) {
                return i
            }
        }
        return endIndex
    }

    // The tokens of a cookie's expiry date (RFC 6265 5.1.1).
    private val YEAR_PATTERN = java.util.regex.Pattern.compile("(\\d{2,4})[^\\d]*")
    /**
     * The month token is located by its offset inside this pattern's own source text, so the order
     * and spelling of the names must not change.
     */
    private val MONTH_PATTERN = java.util.regex.Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*")
    private val DAY_OF_MONTH_PATTERN = java.util.regex.Pattern.compile("(\\d{1,2})[^\\d]*")
    private val TIME_PATTERN = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*")

    /**
     * Only the first length characters of value are examined. Each field is filled by the first
     * token that matches its pattern, and later matches for the same field are ignored.
     */
    fun parseHttpDateToMillis(length: Int, value: String): Long {
        var year = -1
        var month = -1
        var dayOfMonth = -1
        var hour = -1
        var minute = -1
        var second = -1

        val limit = length
        // Skips leading delimiters so pos starts on the first token character, or equals limit
        // when there is none.
        var pos = indexOfDelimiter(value, 0, limit, false)

        // One matcher is reused for every token. region restricts matching to the current token,
        // and usePattern swaps the pattern in place.
        val matcher = TIME_PATTERN.matcher(value)

        while (pos < limit) {
            // end is the first delimiter after the token. Searching from pos + 1 is enough because
            // pos is already known to be a token character.
            val end = indexOfDelimiter(value, pos + 1, limit, true)
            matcher.region(pos, end)

            // The branch order decides which field an ambiguous token fills. "21" becomes the day
            // if no day is set yet, but "2015" cannot match the day pattern (at most two digits
            // followed by non-digits), so it falls through to year.
            when {
                // Time of day
                hour == -1 && matcher.usePattern(TIME_PATTERN).matches() -> {
                    hour = matcher.group(1).toInt()
                    minute = matcher.group(2).toInt()
                    second = matcher.group(3).toInt()
                }

                // Day of month
                dayOfMonth == -1 && matcher.usePattern(DAY_OF_MONTH_PATTERN).matches() -> {
                    dayOfMonth = matcher.group(1).toInt()
                }

                // Month name
                month == -1 && matcher.usePattern(MONTH_PATTERN).matches() -> {
                    val token = matcher.group(1).lowercase(Locale.US)
                    val monthNames = MONTH_PATTERN.pattern()
                    // In the source "(?i)(jan|feb|...", "jan" sits at offset 5 and each name is 4
                    // characters further on. So offset / 4 gives 1 for jan, 3 for mar (13 / 4) and
                    // 12 for dec (49 / 4).
                    month = monthNames.indexOf(token) / 4
                }

                // Year
                year == -1 && matcher.usePattern(YEAR_PATTERN).matches() -> {
                    year = matcher.group(1).toInt()
                }
            }

            // Moves past the delimiter at end to the start of the next token. When no token
            // remains, pos becomes limit and the loop ends.
            pos = indexOfDelimiter(value, end + 1, limit, false)
        }

        // Normalize two-digit years
        if (year in 70..99) year += 1_900
        // Two-digit years pivot at 70: "70" to "99" become 1970 to 1999, and "00" to "69" become
        // 2000 to 2069. A year left at -1 is unchanged and fails the check below.
        if (year in 0..69) year += 2_000

        // Validate
        require(year >= 1601)
        require(month != -1)
        require(dayOfMonth in 1..31)
        require(hour in 0..23)
        require(minute in 0..59)
        require(second in 0..59)

        // Non-lenient mode makes an impossible date such as 31 Feb throw when timeInMillis is
        // computed, instead of rolling over into March.
        val calendar = GregorianCalendar(okhttp3.internal.UTC).apply {
            isLenient = false
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    fun resolveThemeAttr(context: Context, attrResId: Int): Int {
        val attrs = TypedValue()
        // Returns -1 when the current theme does not define the attribute. With reference
        // resolution on, resourceId is the final resource the attribute points to.
        if (!context.theme.resolveAttribute(attrResId, attrs, true)) return -1

        return attrs.resourceId
    }

    /**
     * The body can be read only once. This method reads it here, so any later read of the same
     * response sees no body text.
     */
    fun parseErrorResponse(response: okhttp3.Response): ApiError {
        val code = response.code
        val rawBody = response.body?.string()
        return if (rawBody != null) {
            try {
                // If the body decodes as ApiError, it is returned as-is, even when all its fields
                // are empty.
                AppServices.json().decodeFromString(ApiError.serializer(), rawBody)
            } catch (e: Exception) {
                Timber.e("Exception %s parsing %s", e.localizedMessage, rawBody)
                // The HTTP status line message wins. The body text is parsed for a message only
                // when the status message is empty.
                ApiError(code, response.message.ifEmpty { parseErrorMessage(rawBody) })
            }
        } else {
            Timber.e("response.body.string() is null: %s", response)
            // The body is null here, so getErrorMessage falls back to the status message, the
            // prior response, or the generic text.
            ApiError(code, getErrorMessage(response))
        }
    }

    fun getErrorMessage(response: okhttp3.Response): String {
        // A non-empty status message is returned unchanged; the empty first branch below exists
        // only to let it through.
        var message: String = response.message
        val responseString: String? = try {
            response.body?.use { body ->
                body.string()
            }
        }
        catch (e: Exception) {
            // Any failure while reading the body yields an empty string rather than an exception.
            return ""
        }
        try {
            if (message.isNotEmpty()) {
            }
            else if (responseString != null) {
                return parseErrorMessage(responseString)
            } else {
                val priorResponse = response.priorResponse
                if (priorResponse != null) {
                    // The prior response is read only when both the status message and this
                    // response's body are missing.
                    return getPriorErrorMessage(response)
                } else {
                    message = ""
                }
            }
            // This is reached only when there is no message, no body and no prior response. For
            // example, code 502 gives the generic alert text followed by "(502)".
            if (message == "") {
                val defaultErrorMessage = AppServices.context().getString(R.string.alert_generic_error)
                printHeaders(response.headers)
                message =
                    defaultErrorMessage + "(" + response.code + ")"
            }
        } catch (e: Exception) {
            // Any exception from parsing, resources or header printing also yields an empty
            // string.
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
        // When the prior body has text, its parsed message is returned. Otherwise the generic text
        // is built from the prior response's code, not the current one.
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
            // A body that is valid JSON but fills none of these four fields is treated as a
            // different shape and retried as ErrorResponse. status is not part of this test.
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
            // Malformed JSON takes the same ErrorResponse fallback, so this method itself does not
            // throw on bad input.
            return parseApiErrorMessage(responseString)
        }

    }

    fun parseApiErrorMessage(responseString: String): String {
        return try {
            val parsedError = AppServices.json().decodeFromString(ErrorResponse.serializer(), responseString)
            // The generic alert string is used both when details or its message is null and when
            // decoding fails.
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
        return when {
            // Example: from 1, to 9, step 3 gives the progression 1, 4, 7. toMod is 0 and fromMod
            // is 1, (0 - 1) % 3 = -1 normalises to 2, and 9 - 2 = 7. If from is already at or past
            // to, the result is to.
            step > 0 -> {
                if (from >= to) to else {
                    // Kotlin's % keeps the dividend's sign, so each remainder is shifted into 0
                    // until step. This keeps negative inputs correct.
                    val toMod = (to % step).let { if (it < 0) it + step else it }
                    val fromMod = (from % step).let { if (it < 0) it + step else it }
                    to - ((toMod - fromMod) % step).let { if (it < 0) it + step else it }
                }
            }
            step < 0 -> {
                // Mirror case for counting down. With from 10, to 2, step -3: fromMod 1, toMod 2,
                // (1 - 2) % 3 normalises to 2, and 2 + 2 = 4, the last value of 10, 7, 4 that is
                // not below 2.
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

        // A null context gives false, as do landscape and undefined orientations below.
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
        // Iterates by position, so a header name that occurs several times prints once per value,
        // in order.
        for (i in 0 until responseHeaders.size) {
            val fullHeader = "${ responseHeaders.name(i) }: ${responseHeaders.value(i)}"
            println(fullHeader)
        }
    }

    fun formatError(errorResponse: ApiError): String {
        // For code 404 with message "Not found" and detail "gone", the result is "Error 404: Not
        // found (gone)". A code with no text gives just "Error 404: ".
        var message: String = errorResponse.code.let { error ->
            if (error !== null) "Error $error: " else ""
        }
        if (errorResponse.message !== null) {
            // Blank strings are skipped like nulls, so whitespace-only fields add nothing.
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
        // The generic alert text is used only when every field was null or blank.
        if (message == "") {
            val defaultErrorMessage = AppServices.context().getString(R.string.alert_generic_error)
            message = defaultErrorMessage
        }
        return message
    }

    /**
     * array holds interleaved x, y pairs. A trailing odd element is ignored because the loop reads
     * the pairs (idx - 1, idx).
     */
    fun computeBounds(array: FloatArray): RectF {
        val bounds = RectF(
            Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY,
            Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY
        )
        var idx = 1
        while (idx < array.size) {
            // Rounds to one decimal place before comparing: 1.26 becomes 12.6, which rounds to 13,
            // giving 1.3.
            val x = (Math.round(array[idx - 1] * 10F) / 10F)
            val y = (Math.round(array[idx] * 10F) / 10F)
            // Starting from +infinity and -infinity makes the first point set every edge.
            bounds.left = if (x < bounds.left) x else bounds.left
            bounds.top = if (y < bounds.top) y else bounds.top
            bounds.right = if (x > bounds.right) x else bounds.right
            bounds.bottom = if (y > bounds.bottom) y else bounds.bottom
            idx += 2
        }
        // With no pairs the rectangle is still (+inf, +inf, -inf, -inf). sort swaps the flipped
        // edges, so an empty array yields (-inf, -inf, +inf, +inf).
        bounds.sort()
        return bounds
    }


    /**
     * A null resource gives null without calling get.
     */
    fun unwrapOrNull(value: Resource<*>?): Any? = value?.get()

    fun buildGlideRegistry(
        glide: Glide,
        manifestModules: List<Any>,
        appGlideModule: AppGlideModule?
    ): Registry {
        val bitmapPool = glide.bitmapPool
        val arrayPool = glide.arrayPool
        val glideContext = glide.glideContext
        val context = glideContext.applicationContext
        val glideExperiments = glideContext.experiments
        val registry = Registry()
        // Every add to registry.imageHeaderParserRegistry.parsers is made while holding the monitor of registry.imageHeaderParserRegistry.
        synchronized(registry.imageHeaderParserRegistry) {
            registry.register(DefaultImageHeaderParser())
        }
        if (Build.VERSION.SDK_INT >= 27) {
            synchronized(registry.imageHeaderParserRegistry) {
                registry.register(ExifInterfaceImageHeaderParser())
            }
        }
        val resources = context.resources
        val parsers = registry.imageHeaderParsers
        // Built from registry.imageHeaderParsers, so it sees the parsers registered just above.
        // The parser registration must stay before this line.
        val gifDrawableDecoder = ByteBufferGifDecoder(context, parsers, bitmapPool, arrayPool)
        val fileDescriptorDecoder = VideoDecoder.parcel(bitmapPool)
        val downsampler = Downsampler(registry.imageHeaderParsers, resources.displayMetrics, bitmapPool, arrayPool)
        val byteBufferBitmapDecoder: ResourceDecoder<ByteBuffer, Bitmap>
        val streamBitmapDecoder: ResourceDecoder<InputStream, Bitmap>
        // On API 28 and above, the platform ImageDecoder is used for bitmaps only when the
        // experiment class is a key in the experiments map. Below 28, || short-circuits, so the
        // class lookup is never made and the Downsampler-based decoders are used.
        if (Build.VERSION.SDK_INT < 28 || !(glideExperiments.experiments as Map<*, *>).containsKey(Class.forName("com.bumptech.glide.GlideBuilder\$EnableImageDecoderForBitmaps"))) {
            byteBufferBitmapDecoder = ByteBufferBitmapDecoder(downsampler)
            streamBitmapDecoder = StreamBitmapDecoder(downsampler, arrayPool)
        } else {
            streamBitmapDecoder = InputStreamBitmapImageDecoderResourceDecoder()
            byteBufferBitmapDecoder = ByteBufferBitmapImageDecoderResourceDecoder()
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // Animated decoders are appended before the GIF decoders further down, so on API 28
            // and above they are tried first for the same data types.
            registry.append(
                "Animation",
                InputStream::class.java,
                Drawable::class.java,
                AnimatedImageDecoder.streamDecoder(parsers, arrayPool)
            )
            registry.append(
                "Animation",
                ByteBuffer::class.java,
                Drawable::class.java,
                AnimatedImageDecoder.byteBufferDecoder(parsers, arrayPool)
            )
        }
        val resourceDrawableDecoder = ResourceDrawableDecoder(context)
        val resourceLoaderStreamFactory = DirectResourceLoader.inputStreamFactory(context)
        val resourceLoaderFileDescriptorFactory = DirectResourceLoader.assetFileDescriptorFactory(context)
        val resourceLoaderUriFactory = DirectResourceLoader.drawableFactory(context)
        val bitmapEncoder = BitmapEncoder(arrayPool)
        val gifBytesTranscoder = GifDrawableBytesTranscoder()
        val byteBufferEncoder = ByteBufferEncoder()
        val streamEncoder = StreamEncoder(arrayPool)
        val bitmapBytesTranscoder = BitmapBytesTranscoder()
        registry.append(ByteBuffer::class.java, byteBufferEncoder)
        registry.append(InputStream::class.java, streamEncoder)
        // The first argument names the decoder bucket. Within a bucket, decoders for the same data
        // and resource types are tried in the order appended here.
        registry.append("Bitmap", ByteBuffer::class.java, Bitmap::class.java, byteBufferBitmapDecoder)
        registry.append("Bitmap", InputStream::class.java, Bitmap::class.java, streamBitmapDecoder)
        // When the build fingerprint is exactly "robolectric", the ParcelFileDescriptor decoder
        // and its rewinder (below) are both left out.
        if ("robolectric" != Build.FINGERPRINT) {
            registry.append(
                "Bitmap",
                ParcelFileDescriptor::class.java,
                Bitmap::class.java,
                ParcelFileDescriptorBitmapDecoder(downsampler)
            )
        }
        registry.append(
            "Bitmap",
            AssetFileDescriptor::class.java,
            Bitmap::class.java,
            VideoDecoder.asset(bitmapPool)
        )
        // This video frame decoder comes after the Downsampler-based one for the same types, so it
        // is tried only after that decoder.
        registry.append("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, fileDescriptorDecoder)
        // A unit loader passes the model through unchanged as its own data. This is how an
        // already-decoded Bitmap, GifDecoder, File, Uri or Drawable reaches the decoders.
        registry.append(Bitmap::class.java, Bitmap::class.java, UnitModelLoader.Factory.getInstance<Bitmap>())
        registry.append("Bitmap", Bitmap::class.java, Bitmap::class.java, UnitBitmapDecoder())
        registry.append(Bitmap::class.java, bitmapEncoder)
        // Wraps the same ByteBuffer decoder chosen above, so BitmapDrawable decoding follows the
        // same ImageDecoder-or-Downsampler choice.
        val bitmapDrawableDecoder = resources.let {
            BitmapDrawableDecoder(
                it,
                byteBufferBitmapDecoder
            )
        }
        registry.append(
            "BitmapDrawable",
            ByteBuffer::class.java,
            BitmapDrawable::class.java,
            bitmapDrawableDecoder
        )
        registry.append(
            "BitmapDrawable",
            InputStream::class.java,
            BitmapDrawable::class.java,
            resources.let {
                BitmapDrawableDecoder(
                    it,
                    streamBitmapDecoder
                )
            }
        )
        registry.append(
            "BitmapDrawable",
            ParcelFileDescriptor::class.java,
            BitmapDrawable::class.java,
            resources.let {
                BitmapDrawableDecoder(
                    it,
                    fileDescriptorDecoder
                )
            }
        )
        registry.append(
            BitmapDrawable::class.java,
            BitmapDrawableEncoder(
                bitmapPool,
                bitmapEncoder
            )
        )
        registry.append(
            "Animation",
            InputStream::class.java,
            GifDrawable::class.java,
            StreamGifDecoder(parsers, gifDrawableDecoder, arrayPool)
        )
        registry.append("Animation", ByteBuffer::class.java, GifDrawable::class.java, gifDrawableDecoder)
        registry.append(GifDrawable::class.java, GifDrawableEncoder())
        registry.append(GifDecoder::class.java, GifDecoder::class.java, UnitModelLoader.Factory.getInstance<GifDecoder>())
        // Lets a GifDecoder model be decoded to a Bitmap frame, drawing bitmaps from the shared
        // pool.
        registry.append(
            "Bitmap",
            GifDecoder::class.java,
            Bitmap::class.java,
            GifFrameResourceDecoder(bitmapPool)
        )
        registry.append("legacy_append", Uri::class.java, Drawable::class.java, resourceDrawableDecoder)
        registry.append(
            "legacy_append",
            Uri::class.java,
            Bitmap::class.java,
            ResourceBitmapDecoder(resourceDrawableDecoder, bitmapPool)
        )
        // Rewinders let the data be read again after a decoder has read it. The InputStream
        // rewinder shares arrayPool with the stream decoders.
        registry.register(ByteBufferRewinder.Factory())
        registry.append(File::class.java, ByteBuffer::class.java, ByteBufferFileLoader.Factory())
        registry.append(File::class.java, InputStream::class.java, FileLoader.StreamFactory())
        registry.append("legacy_append", File::class.java, File::class.java, FileDecoder())
        registry.append(
            File::class.java,
            ParcelFileDescriptor::class.java,
            FileLoader.FileDescriptorFactory()
        )
        registry.append(File::class.java, File::class.java, UnitModelLoader.Factory.getInstance<File>())
        registry.register(InputStreamRewinder.Factory(arrayPool))
        if ("robolectric" != Build.FINGERPRINT) {
            registry.register(ParcelFileDescriptorRewinder.Factory())
        }
        // Both the primitive int class and boxed Integer are registered, so a resource id given
        // either way finds the same loaders.
        registry.append(Integer.TYPE, InputStream::class.java, resourceLoaderStreamFactory)
        registry.append(Int::class.javaObjectType, InputStream::class.java, resourceLoaderStreamFactory)
        registry.append(Integer.TYPE, AssetFileDescriptor::class.java, resourceLoaderFileDescriptorFactory)
        registry.append(Int::class.javaObjectType, AssetFileDescriptor::class.java, resourceLoaderFileDescriptorFactory)
        registry.append(Integer.TYPE, Drawable::class.java, resourceLoaderUriFactory)
        registry.append(Int::class.javaObjectType, Drawable::class.java, resourceLoaderUriFactory)
        registry.append(Uri::class.java, InputStream::class.java, ResourceUriLoader.newStreamFactory(context))
        registry.append(Uri::class.java, AssetFileDescriptor::class.java, ResourceUriLoader.newAssetFileDescriptorFactory(context))
        val uriLoaderFactory = ResourceLoader.UriFactory(resources)
        val assetFileDescriptorLoaderFactory = ResourceLoader.AssetFileDescriptorFactory(resources)
        val streamLoaderFactory = ResourceLoader.StreamFactory(resources)
        registry.append(Int::class.javaObjectType, Uri::class.java, uriLoaderFactory)
        registry.append(Integer.TYPE, Uri::class.java, uriLoaderFactory)
        registry.append(Int::class.javaObjectType, AssetFileDescriptor::class.java, assetFileDescriptorLoaderFactory)
        registry.append(Integer.TYPE, AssetFileDescriptor::class.java, assetFileDescriptorLoaderFactory)
        registry.append(Int::class.javaObjectType, InputStream::class.java, streamLoaderFactory)
        registry.append(Integer.TYPE, InputStream::class.java, streamLoaderFactory)
        // Data URLs are appended before the general string loader, so for String and Uri models
        // they are tried first.
        registry.append(String::class.java, InputStream::class.java, DataUrlLoader.StreamFactory<String>())
        registry.append(Uri::class.java, InputStream::class.java, DataUrlLoader.StreamFactory<Uri>())
        registry.append(String::class.java, InputStream::class.java, StringLoader.StreamFactory())
        registry.append(String::class.java, ParcelFileDescriptor::class.java, StringLoader.FileDescriptorFactory())
        registry.append(String::class.java, AssetFileDescriptor::class.java, StringLoader.AssetFileDescriptorFactory())
        registry.append(Uri::class.java, InputStream::class.java, AssetUriLoader.StreamFactory(context.assets))
        registry.append(
            Uri::class.java,
            AssetFileDescriptor::class.java,
            AssetUriLoader.FileDescriptorFactory(context.assets)
        )
        registry.append(Uri::class.java, InputStream::class.java, MediaStoreImageThumbLoader.Factory(context))
        registry.append(Uri::class.java, InputStream::class.java, MediaStoreVideoThumbLoader.Factory(context))
        // Loaders for MediaStore Uris are only added on API 29 and above. They are appended before
        // the generic ContentResolver loaders, so they are tried first.
        if (Build.VERSION.SDK_INT >= 29) {
            registry.append(
                Uri::class.java,
                InputStream::class.java,
                QMediaStoreUriLoader.InputStreamFactory(context)
            )
            registry.append(
                Uri::class.java,
                ParcelFileDescriptor::class.java,
                QMediaStoreUriLoader.FileDescriptorFactory(context)
            )
        }
        val contentResolver = context.contentResolver
        registry.append(Uri::class.java, InputStream::class.java, UriLoader.StreamFactory(contentResolver))
        registry.append(Uri::class.java, ParcelFileDescriptor::class.java, UriLoader.FileDescriptorFactory(contentResolver))
        registry.append(Uri::class.java, AssetFileDescriptor::class.java, UriLoader.AssetFileDescriptorFactory(contentResolver))
        registry.append(Uri::class.java, InputStream::class.java, UrlUriLoader.StreamFactory())
        registry.append(URL::class.java, InputStream::class.java, UrlLoader.StreamFactory())
        registry.append(Uri::class.java, File::class.java, MediaStoreFileLoader.Factory(context))
        // HTTP loading is keyed on GlideUrl. The Uri and URL loaders above produce streams through
        // their own factories.
        registry.append(GlideUrl::class.java, InputStream::class.java, HttpGlideUrlLoader.Factory())
        registry.append(ByteArray::class.java, ByteBuffer::class.java, ByteArrayLoader.ByteBufferFactory())
        registry.append(ByteArray::class.java, InputStream::class.java, ByteArrayLoader.StreamFactory())
        registry.append(Uri::class.java, Uri::class.java, UnitModelLoader.Factory.getInstance<Uri>())
        registry.append(Drawable::class.java, Drawable::class.java, UnitModelLoader.Factory.getInstance<Drawable>())
        registry.append("legacy_append", Drawable::class.java, Drawable::class.java, UnitDrawableDecoder())
        // Transcoders convert an already-decoded resource. DrawableBytesTranscoder reuses the
        // Bitmap and GIF byte transcoders built earlier.
        registry.register(Bitmap::class.java, BitmapDrawable::class.java, BitmapDrawableTranscoder(resources))
        registry.register(Bitmap::class.java, ByteArray::class.java, bitmapBytesTranscoder)
        registry.register(Drawable::class.java, ByteArray::class.java, DrawableBytesTranscoder(bitmapPool, bitmapBytesTranscoder, gifBytesTranscoder))
        registry.register(GifDrawable::class.java, ByteArray::class.java, gifBytesTranscoder)
        // Video frame decoding from a ByteBuffer is appended in the legacy_append bucket, after
        // all the other decoders above are in place.
        val legacyByteBufferDecoder = VideoDecoder.byteBuffer(bitmapPool)
        registry.append("legacy_append", ByteBuffer::class.java, Bitmap::class.java, legacyByteBufferDecoder)
        registry.append("legacy_append", ByteBuffer::class.java, BitmapDrawable::class.java, BitmapDrawableDecoder(resources, legacyByteBufferDecoder))
        val manifestIterator = manifestModules.iterator()
        if (manifestIterator.hasNext()) {
            // No manifest module type is supported by this build.
            manifestIterator.next().javaClass
            throw ClassCastException()
        }
        // The app module runs last, once every default is registered, so its own appends, prepends
        // or replacements apply on top of them. A null module leaves the registry as built.
        appGlideModule?.registerComponents(context, glide, registry)
        return registry
    }

    fun findWrappedResponse(error: Throwable): okhttp3.Response? {
        // Follows wrapped through nested WrappedException instances recursively. Any other
        // throwable, including null-free leaves, ends the recursion with null.
        return when (error) {
            is y5.WrappedException -> findWrappedResponse(error.wrapped)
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
        // When includeLayout is false, the view keeps whatever size and position it already has.
        if (includeLayout) {
            view.layoutView(
                viewStyle,
                referenceWidth,
                referenceHeight
            )
        }
        val backgroundColor: String? = viewStyle?.backgroundColor
        // A null or empty background string gives 0, which is a fully transparent ARGB colour.
        val backgroundColorInt: Int =
            if (backgroundColor != null && backgroundColor != "") {
                CommonUtils.parseColor(backgroundColor)
            } else {
                0
            }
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
                        JSONArray(s.data)
                    } catch (e: JSONException) {
                        null
                    }
                    array?.let {
                        AASeriesElement().run {
                            name = s.name
                            // The legend is shown when details lists more than one series, counted
                            // before invalid ones are skipped.
                            showInLegend = details.series.size > 1
                            data = jsonArrayToArray(it)
                            details.colors?.let {
                                // The colour is chosen by the series' position in details.series.
                                // indexOf returns the first equal element. A series with no colour
                                // at its position keeps the chart default.
                                if (it.size > details.series.indexOf(s)) {
                                    color = details.colors[details.series.indexOf(s)]
                                }
                            }
                            this
                        }
                    }
                }?.toTypedArray() ?: emptyArray())
        details?.colors?.let {
            // The full colour list also becomes the chart theme, so it applies to series that have
            // no colour of their own.
            series.colorsTheme = it.toTypedArray()
        }
        // The model is converted to options and drawn in one call, after all model settings above
        // are applied.
        view.aa_drawChartWithChartOptions(
            series.aa_toAAOptions()
        )
    }
}
