/*
 * A single-method interface. encode returns the payload that is stored in the original's place.
 */
package encoding

import transport.EventPayload

/** A backend that encodes an event's payload before it is stored for sending. */
fun interface EventEncoder : backends.BackendHandle {
    fun encode(payload: EventPayload): EventPayload
}
