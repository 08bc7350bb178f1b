/*
 * Wraps a datatransport TransportFactory, delegating all its members, and adds a shortcut for
 * transports that carry session events.
 */
package transportimpl

import com.google.android.datatransport.Encoding
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.Transport
import com.google.android.datatransport.TransportFactory
import session.SessionEvent

/** The transport factory, giving transports of session events. */
class DefaultTransportFactory(private val factory: TransportFactory) : TransportFactory by factory {
    /**
     * Fixes the payload type to SessionEvent, so callers pass only the name, encoding and
     * transformer.
     */
    fun getTransport(name: String, encoding: Encoding, transformer: Transformer<SessionEvent, ByteArray>): Transport<SessionEvent> =
        factory.getTransport(name, SessionEvent::class.java, encoding, transformer)
}
