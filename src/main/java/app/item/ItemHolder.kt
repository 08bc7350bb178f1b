package app.item

import android.widget.TextView
import app.page.ActionContext
import java.io.File

/** A form input: its component, the view its text is typed into, and the file or recording picked for it. */
class ItemHolder(val action: ActionContext, var file: File?) {
    var binding: TextView? = null
    var text: String? = null
    var size: Int = 0
    var name: String? = null
    var mime: String? = null
}
