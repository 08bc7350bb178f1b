/*
 * Bounded cache that relies on LinkedHashMap's eviction hook.
 */
package cache

/** A map in access order that keeps at most capacity x load factor entries, dropping the least recently used. */
class LruMap(capacity: Int, loadFactor: Float, accessOrder: Boolean) : LinkedHashMap<Any?, Any?>(capacity, loadFactor, accessOrder) {
    private val maxEntries = (capacity * loadFactor).toInt()

    /**
     * Checked after each insert. With capacity 16 and load factor 0.75, the 13th entry evicts the
     * eldest, which keeps 12 entries.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?) = size > maxEntries
}
