package c1

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader

typealias i_2 = TransportContext

/** The same context at [priority]. */
fun i_2.a(priority: Priority): i_2 = withPriority(priority)

object r_2 {
    @JvmStatic fun a(): TransportRuntime = TransportRuntime.getInstance()
}

val TransportRuntime.d: Uploader get() = uploader

/** Sends the context's stored events to its backend now. */
fun Uploader.a(context: TransportContext, attemptNumber: Int) = logAndUpdateState(context, attemptNumber)
