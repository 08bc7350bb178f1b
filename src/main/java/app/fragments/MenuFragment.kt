/*
 * Holds the page a fragment shows and its display state, shared by its subclasses.
 */
package app.fragments

import androidx.fragment.app.Fragment
import app.page.Page

/** A fragment that shows one page of the app definition. */
open class MenuFragment : Fragment() {
    var page: Page? = null
    var hidden = false
    var hasToolbar: Boolean? = false
    var tabIndex: Int? = 0
}
