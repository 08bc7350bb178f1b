/*
 * A plain HashMap, so any use from several threads needs outside locking.
 */
package analytics

/** The analytics events the app logs, by name (filled as they are registered). */
object AnalyticsEvents {
    @JvmField val registry = HashMap<String, Any?>()
}
