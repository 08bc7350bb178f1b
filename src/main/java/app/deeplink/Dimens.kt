/*
 * Holds screen sizes as shared mutable fields that other code sets and reads, plus getters read
 * fresh from the system display metrics.
 */
package app.deeplink

import android.content.res.Resources

/** Screen sizes the layout rules measure against, and whether a touch is dragging. */
object Dimens {
    /**
     * Read from the system's display metrics on every access, so it follows rotation; it measures
     * the whole display, not the app window.
     */
    @JvmStatic val screenHeight: Int get() = Resources.getSystem().displayMetrics.heightPixels
    @JvmField var dragging = false
    /** The height a page's window gets (updateWindowHeight sets it for the orientation and page type). */
    @JvmField var windowHeight = 0
    /** The start screen's measured size and the window's stable bottom inset (UiTask 4 sets them). */
    @JvmField var height = 0
    @JvmField var width = 0
    @JvmField var bottomInset = 0
    /**
     * Same value as screenHeight.
     */
    @JvmStatic val displayHeight: Int get() = screenHeight
    /** The display's other side: the least window height in landscape. */
    @JvmStatic val fallbackHeight: Int get() = Resources.getSystem().displayMetrics.widthPixels
}
