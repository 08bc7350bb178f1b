/*
 * The holder keeps the Lazy itself, so the receiver is built on first access, and ListReceiver, as
 * a fun interface, can be a lambda.
 */
package J5

/** A holder of the lazily made list [receiver]. */
class ListReceiverHolder(@JvmField val receiver: Lazy<ListReceiver>)

/** Takes a list of items. */
fun interface ListReceiver {
    fun receive(items: ArrayList<*>)
}
