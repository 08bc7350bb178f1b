package app.events

import android.widget.TextView

/** A form's file input being filled: its id, its form's key and the text showing the picked file's name. */
class FileFieldView(val fieldId: String?, val formKey: String?, val fileNameView: TextView)

/** An image input whose picked image is being uploaded. */
class ImageViewerEvent(val fieldId: String?)

/** A tap on a form's image input. */
class ImageClickEvent(val fieldId: String?)
