// Stand-in for Firebase Remote Config's realtime update pieces (firebase-config is not served): the fetch handler
// runs the fetch it is given and keeps the fetched template version in its preferences, as last_template_version.
package app.realtime

import android.content.SharedPreferences
import app.remoteconfig.RemoteConfigFetcher

class ConfigMetadata(val preferences: SharedPreferences)

class FetchHandler(val metadata: ConfigMetadata, private val fetch: () -> Long) {
    /** Fetches the template; returns its version. */
    fun fetchLatest(): Long = fetch().also { metadata.preferences.edit().putLong("last_template_version", it).apply() }
}

class ConfigCache

interface UpdateListener {
    fun onUpdate()
    fun onError()
}

/** One fetch towards [targetVersion]: the listeners hear of an update once it is reached, else it retries with one attempt fewer. */
class RetryTask(private val fetcher: RemoteConfigFetcher, private val remainingAttempts: Int, private val targetVersion: Long) : Runnable {
    override fun run() {
        if ((fetcher.third as FetchHandler).fetchLatest() >= targetVersion) {
            synchronized(fetcher) { (fetcher.first as Set<*>).forEach { (it as UpdateListener).onUpdate() } }
        } else {
            fetcher.retryFetch(remainingAttempts - 1, targetVersion)
        }
    }
}
