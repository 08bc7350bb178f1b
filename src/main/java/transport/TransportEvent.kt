package transport

import com.google.android.datatransport.Encoding
import com.google.android.datatransport.Event
import com.google.android.datatransport.Priority

fun PayloadEncoding(name: String): Encoding = Encoding.of(name)

/** An event of [payload] sent with [priority]. */
fun <T> TransportEvent(payload: T, priority: Priority, code: Int?): Event<T> = when {
    priority == Priority.HIGHEST -> Event.ofUrgent(payload)
    priority == Priority.VERY_LOW -> Event.ofTelemetry(payload)
    code != null -> Event.ofData(code, payload)
    else -> Event.ofData(payload)
}

/** An event to send through the transport backend named [backend]. */
class TransportEvent(@JvmField val backend: String)

/** An event's content, as a backend encodes it. */
class EventPayload(val data: ByteArray)
