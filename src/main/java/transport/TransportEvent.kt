package transport

/** An event to send through the transport backend named [backend]. */
class TransportEvent(@JvmField val backend: String)

/** An event's content, as a backend encodes it. */
class EventPayload(val data: ByteArray)
