/*
 * Called with the new integer each time the value changes.
 */
package listeners

fun interface ValueChangeListener {
    fun onValueChanged(value: Int)
}
