/*
 * A Firebase Provider that always returns the same value.
 */
package app.holders

/** Provides the one [value] it was given. */
class InstanceHolder(@JvmField val value: Any?) : com.google.firebase.inject.Provider<Any?> {
    override fun get(): Any? = value
}
