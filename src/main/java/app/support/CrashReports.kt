/*
 * Crash reporting uses these pieces: a transformer that turns session events into JSON bytes, and
 * a controller that owns a worker executor and a list of recorded crash lines. A callable formats
 * one crash and appends it to that list, and TaskAwait limits how long a caller blocks on a
 * submitted task. SettingsRequest and InstallIds only carry data.
 */
package app.support

import android.util.Log
import com.google.android.datatransport.Transformer
import common.SettingsSource
import session.SessionEvent
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

// The crash-report and session-event parts MultiHandler's crash kinds work with.

/** Encodes session events as JSON for the transport ([handler] is the kind that sends them). */
class EventTransformer(val handler: MultiHandler, val kind: Int) : Transformer<SessionEvent, ByteArray> {
    /**
     * Kotlin's toByteArray encodes the event's JSON text as UTF-8 by default.
     */
    override fun apply(event: SessionEvent): ByteArray = event.toJson().toByteArray()
}

/** Runs crash handling on its [backgroundWorker] and keeps the crashes recorded there. */
class CrashReportController(val backgroundWorker: ExecutorService) {
    /**
     * UncaughtExceptionTask appends to this list while holding a lock on the list itself, so any
     * other access should lock on the same object.
     */
    val fatalEvents = mutableListOf<String>()
}

/** Records a crash of [thread] at [time] with the settings in force. */
class UncaughtExceptionTask(
    val controller: CrashReportController, val time: Long, val thrown: Throwable, val thread: Thread, val settings: SettingsSource,
) : Callable<Unit> {
    override fun call() {
        // Each crash becomes one line holding the time, the thread name, the full stack trace and
        // the settings read at that moment.
        val event = "$time ${thread.name}: ${Log.getStackTraceString(thrown)} (settings ${settings.settings()})"
        synchronized(controller.fatalEvents) { controller.fatalEvents.add(event) }
    }
}

object TaskAwait {
    /** Waits for [task] at most 4 seconds (a TimeoutException past that). */
    @JvmStatic fun <T> await(task: Future<T>): T = task.get(4, TimeUnit.SECONDS)
}

/** What a crash-settings request sends: the app's ids, versions and the device's. */
class SettingsRequest(
    val googleAppId: String, val deviceModel: String, val osBuildVersion: String, val osDisplayVersion: String,
    val installIdProvider: InstallIdProvider, val buildVersion: String, val displayVersion: String, val source: Int, val instanceId: String,
)

fun interface InstallIdProvider {
    fun getInstallIds(): InstallIds
}

class InstallIds(val crashlyticsInstallId: String?)
