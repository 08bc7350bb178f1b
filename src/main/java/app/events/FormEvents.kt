/*
 * Value classes the form code passes around while a file or image input is filled: which input,
 * which form, and the view to update. None of them does any work; the receivers only read their
 * fields.
 */
package app.events

import android.widget.TextView

/** A form's file input being filled: its id, its form's key and the text showing the picked file's name. */
class FileFieldView(val fieldId: String?, val formKey: String?, val fileNameView: TextView)

/** An image input whose picked image is being uploaded. */
class ImageViewerEvent(val fieldId: String?)

/** A tap on a form's image input. */
class ImageClickEvent(val fieldId: String?, val imageView: android.widget.ImageView)

/** The image input a picked image is for: its view, its form's page and its id; drawn again with its own props, style, actions and settings. */
class FormState(val imageView: android.widget.ImageView, val pageKey: String?, val componentId: String?) {
    val props: Any? = null
    val style: Any? = null
    val actions: Any? = null
    val settings: Any? = null
}
