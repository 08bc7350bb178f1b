/*
 * Clips the drawing of its children to a rounded shape whenever the radius is above zero.
 */
package com.tormenix.previewer.customViews.bramelio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

/** A bottom sheet's frame: its top corners are rounded by the radius set. */
class CornerRadiusFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val path = Path()
    private var radius = 0f

    fun setCornerRadius(radius: Float) {
        this.radius = radius
        // Redraws so that dispatchDraw clips with the new radius.
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val saved = canvas.save()
        if (radius > 0f) {
            path.reset()
            // The shape extends radius past the bottom edge, so only the top two corners fall
            // inside the view. With height 100 and radius 16 it spans 0 to 116.
            path.addRoundRect(0f, 0f, width.toFloat(), height + radius, radius, radius, Path.Direction.CW)
            canvas.clipPath(path)
        }
        super.dispatchDraw(canvas)
        // Restores the canvas as it was before the clip, so the clip does not reach later drawing.
        canvas.restoreToCount(saved)
    }
}
