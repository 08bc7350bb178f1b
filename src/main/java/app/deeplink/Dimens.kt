package app.deeplink

import android.content.res.Resources

/** Screen sizes the layout rules measure against, and whether a touch is dragging. */
object Dimens {
    @JvmStatic val screenHeight: Int get() = Resources.getSystem().displayMetrics.heightPixels
    @JvmField var dragging = false
    /** The height a popup page's window gets (updateWindowHeight), from the screen's height; in landscape at least [fallbackHeight]. */
    @JvmField var windowHeight = 0
    @JvmStatic val displayHeight: Int get() = screenHeight
    @JvmStatic val fallbackHeight: Int get() = Resources.getSystem().displayMetrics.widthPixels
}
