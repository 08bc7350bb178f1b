package app.preview.render

import android.os.Handler
import android.os.Looper
import okhttp3.Headers
import okhttp3.internal.addHeaderLenient
import app.page.Component
import app.schedule.ScheduleCallback
import okio.BufferedSource
import java.io.EOFException

/**
 * Reads header lines from a source, or forwards schedule results for an item to the main thread.
 * For an item, [remainingBytes] holds the scheduled time.
 */
class HeaderParser private constructor(
    private val source: Any,
    private var remainingBytes: Long,
) : ScheduleCallback {

    /**
     * 262144 bytes (256 KiB) is the total budget shared by every header line this parser reads.
     */
    constructor(source: BufferedSource) : this(
        source = source as Any,
        remainingBytes = 262144L
    )

    constructor(item: Component, time: Long) : this(
        source = item as Any,
        remainingBytes = time
    )

    /** Reads headers or trailers. */
    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        // parse the result headers until the first blank line
        val headers = Headers.Builder()
        while (true) {
            val line =
                (source as BufferedSource).readUtf8LineStrict(remainingBytes)
            // The line length is deducted so later reads get a smaller limit. readUtf8LineStrict
            // throws EOFException when no newline falls within it.
            remainingBytes -= line.length.toLong()
            // This is checked before line[0] is read, so an empty line never reaches that index.
            if (line.isEmpty()) {
                break
            }
            // The search starts at 1 so a leading ':' is not the separator. For example, ":a:b"
            // gives name ":a" and value "b".
            val index = line.indexOf(':', startIndex = 1)
            if (index != -1) {
                addHeaderLenient(headers, line.substring(0, index), line.substring(index + 1))
            } else if (line[0] == ':') {
                // A leading ':' is dropped and the rest kept under an empty name
                addHeaderLenient(headers, "", line.substring(startIndex = 1))
            } else {
                // Lines without a separator are kept under an empty name
                addHeaderLenient(headers, "", line)
            }
        }
        return headers.build()
    }

    /**
     * Valid only for the item constructor, since source is cast to Component. Results are
     * posted to the main looper.
     */
    override fun onMessage(message: String) {
        Handler(Looper.getMainLooper()).post(ErrorToastRunnable(source as Component, message, 0))
    }

    override fun onComplete() {
        // Here remainingBytes is the scheduled time, not a byte count.
        Handler(Looper.getMainLooper()).post(PersistTimestampRunnable(source as Component, remainingBytes))
    }
}
