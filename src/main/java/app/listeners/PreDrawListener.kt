/*
 * Waits for the sheet's first measured layout, then squares the sheet off when it fills the
 * window.
 */
package app.listeners

import android.view.ViewTreeObserver
import app.bramelio.BrameLioFragment

/** Once an opened sheet ([kind] 1) is laid out: a sheet as high as its window is fully open, so the status bar colour shows and its corners go square. */
class PreDrawListener(private val fragment: BrameLioFragment, private val kind: Int) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        val sheet = fragment.sheetContainer
        // A zero height means the sheet isn't laid out yet; the listener stays for the next frame.
        if (sheet.height > 0) {
            // Removed so that the check runs once.
            sheet.viewTreeObserver.removeOnPreDrawListener(this)
            if (sheet.height == fragment.touchOutsideView.height) {
                fragment.updateStatusBarColor(0f)
                if (fragment.animateCornerRadius) sheet.setCornerRadius(0f)
            }
        }
        // Returning true lets the frame draw.
        return true
    }
}
