/*
 * Transport schedule callback that does nothing on success and logs each failure together with the
 * numeric tag of the event.
 */
package callbacks

import com.google.android.datatransport.TransportScheduleCallback
import timber.log.Timber

/** Logs, under its [tag], whether a scheduled transport event could not be stored. */
class TaggedCallback(val tag: Int) : TransportScheduleCallback {
    override fun onSchedule(error: Exception?) {
        if (error != null) Timber.e(error, "Event %d could not be scheduled", tag)
    }
}
