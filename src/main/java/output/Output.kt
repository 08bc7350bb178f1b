/*
 * Declares a cache value's output and the factory that opens one by index.
 */
package output

/** Where a cache entry's value [index] is written. */
interface Output

fun interface OutputFactory {
    fun open(index: Int, flag: Boolean): Output
}
