package app.preview.render

import android.widget.FrameLayout
import app.page.Padding

object LayoutMarginsHelper {

    /**
     * Apply margins to a layout params object.
     *
     * @param params Layout params to apply the margins to
     * @param m Specification providing the margins values
     * @param noTrim When false, values below zero are kept; otherwise they are raised to zero
     */
    @JvmStatic
    fun applyMargins(params: FrameLayout.LayoutParams, m: Padding, noTrim: Boolean?) {
        // Missing sides count as 0.
        val bottom = m.bottom?.toInt() ?: 0
        val left = m.left?.toInt() ?: 0
        val top = m.top?.toInt() ?: 0
        val right = m.right?.toInt() ?: 0
        // Only an explicit false keeps negative margins. Both null and true clamp each side to at
        // least 0, so -8 becomes 0.
        if (noTrim == false) {
            params.setMargins(left, top, right, bottom)
        } else {
            val safeLeft = if (left > 0) left else 0
            val safeTop = if (top > 0) top else 0
            val safeRight = if (right > 0) right else 0
            val safeBottom = if (bottom > 0) bottom else 0
            params.setMargins(safeLeft, safeTop, safeRight, safeBottom)
        }
    }
}
