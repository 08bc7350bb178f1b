/*
 * The interface is only a marker. EventConnectorImpl logs through the Firebase Analytics instance
 * of its context.
 */
package connectors

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Passes events logged by another SDK (its origin, e.g. "clx") on to analytics. */
interface EventConnector

/** Logs each event to Firebase Analytics under its name. */
class EventConnectorImpl(private val context: Context) : EventConnector {
    /**
     * origin is not passed on: the event is logged with its name and parameters only.
     */
    fun logEvent(origin: String, name: String, params: Bundle) = FirebaseAnalytics.getInstance(context).logEvent(name, params)
}
