/*
 * Holds one form input's component and whatever value was picked for it.
 */
package app.item

import android.net.Uri
import android.widget.TextView
import app.page.Component
import java.io.File

/** A form input (also called ComponentView / FormElement by the form code): its component, the view its text is typed into, and the file or recording picked for it. */
class ItemHolder(val action: Component, var file: File?) {
    /**
     * A view set here wins; left null, it falls back to the component's view when that is a
     * TextView.
     */
    var binding: TextView? = null
        get() = field ?: action.view as? TextView
    var text: String? = null
    var size: Int = 0
    var name: String? = null
    var mime: String? = null
    /** The picked file's name (the form's name for it). */
    var fileName: String?
        get() = name
        set(value) { name = value }
    var uploadId: Int? = null
    var fileUri: Uri? = null
}
