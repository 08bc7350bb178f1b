/*
 * One class serves as both a clock and a dependency provider; the kind fixed at construction
 * chooses what get returns.
 */
package app.numbered

import app.config.ConfigResolver
import com.google.android.datatransport.runtime.time.Clock
import com.google.firebase.perf.session.SessionManager

/** Kind 11: the wall clock; kind 0 provides Firebase Performance's config resolver, any other its session manager. */
class IndexedProvider(private val kind: Int) : com.google.firebase.inject.Provider<Any?>, Clock {
    override fun getTime(): Long = System.currentTimeMillis()

    /**
     * Kind 11 returns this instance, usable as the Clock.
     */
    override fun get(): Any? = when (kind) {
        11 -> this
        0 -> ConfigResolver.getInstance()
        else -> SessionManager.getInstance()
    }
}
