package app.map.util

import app.deeplink.Dimens
import app.salto.SaltoHelpers
import app.page.FontFile
import com.tormenix.previewer.BravoApp

// Lookups the renderer needs that MapSupport doesn't hold (SaltoHelpers' getMaxItemCount, whose
// file can't compile yet, and the asset lookup in the loaded app).

/** The asset (font, image, animation file) with this name; the definition shown is the preview. */
fun getAsset(name: String?, preview: Boolean?): FontFile? =
    if (name == null) null else BravoApp.appConfig?.appData?.fontFiles?.find { it.name == name }

/** The tab menu's height: the tallest block of the menu page (the first page). */
fun getMaxItemCount(): Int = SaltoHelpers.getFirstMenuItem()?.body?.maxOfOrNull { block ->
    MapSupport.findRecord(block.styleId, false)?.height?.let { (it * Dimens.screenHeight / 100f).toInt() } ?: 0
} ?: 0
