/*
 * get() returns Any?, so callers cast the result and must handle null.
 */
package factories

/** Gives an instance on request. */
fun interface InstanceFactory {
    fun get(): Any?
}
