package components

import android.widget.ImageView
import app.preview.render.ImageViewTarget
import com.bumptech.glide.Glide
import app.page.FontFile
import java.io.File

/** Draws a form's media input again once its file is picked. */
object ComponentRenderer {
    /** The input's [view] shows the picked [file] (its path is the font file's name); the other values are the input's own. */
    fun render(view: ImageView, pageKey: String?, componentId: String?, type: String, props: Any?, style: Any?, actions: Any?, file: FontFile, settings: Any?, vararg flags: Any?) =
        Glide.with(view.context).asBitmap().load(File(file.name)).into(ImageViewTarget(view))
}
