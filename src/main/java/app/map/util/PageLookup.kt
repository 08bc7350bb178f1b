package app.map.util

import app.page.FontFile
import com.tormenix.previewer.BravoApp

// A lookup the renderer needs that MapSupport doesn't hold: the asset lookup in the loaded app.

/** The asset (font, image, animation file) with this name; the definition shown is the preview. */
fun getAsset(name: String?, preview: Boolean?): FontFile? =
    if (name == null) null else BravoApp.appConfig?.appData?.fontFiles?.find { it.name == name }
