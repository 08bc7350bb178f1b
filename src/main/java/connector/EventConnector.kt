/*
 * Subclasses receive each event as a code and its parameter bundle through dispatch.
 */
package connector

import android.os.Bundle

/** Passes analytics events on: [eventNames] are those it passes, [listener] the connector told. */
abstract class EventConnector(val eventNames: Set<String?>, val listener: Any?) {
    abstract fun dispatch(code: Int, params: Bundle)
}
