package app.item

import app.page.ActionContext

/** A member of a selection group of a form; checked and selected are set when the form is read. */
class ComponentHolder(val action: ActionContext) {
    var checked = false
    var selected = false
}
