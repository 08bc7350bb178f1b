package app.deeplink

import android.content.res.Resources

/** Screen sizes the layout rules measure against, and whether a touch is dragging. */
object Dimens {
    @JvmStatic val screenHeight: Int get() = Resources.getSystem().displayMetrics.heightPixels
    @JvmField var dragging = false
}
