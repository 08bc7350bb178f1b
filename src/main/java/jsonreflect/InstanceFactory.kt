/*
 * The returned set is typed Any, so callers cast it.
 */
package jsonreflect

/** Makes the empty instance a JSON reader fills (an enum set of the element type it holds). */
interface InstanceFactory {
    fun createEmptyEnumSet(): Any
}
