/*
 * One class that serves as a clock or as a provider, chosen by kind.
 */
package app.keyed

import android.os.SystemClock
import com.google.android.datatransport.runtime.time.Clock
import com.google.firebase.perf.config.RemoteConfigManager

/** Kind 10: the uptime clock; any other kind provides Firebase Performance's remote config manager. */
class KeyedProvider(private val kind: Int) : com.google.firebase.inject.Provider<Any?>, Clock {
    /**
     * Milliseconds since boot, including sleep; wall-clock changes don't move it.
     */
    override fun getTime(): Long = SystemClock.elapsedRealtime()

    /**
     * Kind 10 returns the instance itself, for use as the Clock.
     */
    override fun get(): Any? = if (kind == 10) this else RemoteConfigManager.getInstance()
}
