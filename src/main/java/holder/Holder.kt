/*
 * A mutable box. kind and flag default to 0 and never change.
 */
package holder

/** A mutable [value] (of a kind and flag its maker sets). */
class Holder(val kind: Int = 0, val flag: Byte = 0) {
    @JvmField var value: Any? = null
}
