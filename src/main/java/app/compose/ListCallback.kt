/*
 * Answers every index of the list with null, whatever the list holds.
 */
package app.compose

/** A lazy list's callback by index over [list]; kind 7 is the entries' content type: none (null), as for a list with no types given. */
class ListCallback(val list: List<*>, val kind: Int) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
