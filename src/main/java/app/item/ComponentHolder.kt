/*
 * Wraps a component with two flags that reading the form fills in.
 */
package app.item

import app.page.Component

/** A member of a selection group of a form; checked and selected are set when the form is read. */
class ComponentHolder(val action: Component) {
    var checked = false
    var selected = false
}
