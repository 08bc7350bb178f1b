/*
 * Builds a row of oval dots as child views and restyles them whenever the pager's page changes.
 * Callers add one dot per page with drawDot and register pageChangeCallback on a ViewPager2. Each
 * selection then repaints every child through paintDot. A dot's size, colour and margins live only
 * in its view's background and layout params.
 */
package com.tormenix.previewer.customViews

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2

/** A slider's page dots: one per page, the current one in activeDotColor (else dotColor) and larger. */
class DotIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var viewPager: ViewPager2? = null
    var dotCount = 0
    var dotColor = 0
    var activeDotColor: Int? = null
    var selectedIndex = -1
    /**
     * Sizes are dp scaled to px. A plain dot takes 8 + 2×4 = 16 dp and a selected one takes 10 +
     * 2×3 = 16 dp, so the row keeps its width when the selection moves.
     */
    private val density = resources.displayMetrics.density
    val dotSize = (8 * density).toInt()
    val selectedDotSize = (10 * density).toInt()
    val dotMargin = (4 * density).toInt()
    val selectedDotMargin = (3 * density).toInt()

    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // With no dots there is nothing to select, and this return also keeps the modulo below
            // from dividing by zero.
            if (dotCount <= 0) return
            // Positions wrap onto the dots: with 4 dots, page 6 selects dot 2.
            val index = position % dotCount
            // A repeated selection skips the repaint. selectedIndex starts at -1, so the first
            // selection always paints.
            if (index == selectedIndex) return
            selectedIndex = index
            for (i in 0 until childCount) {
                val selected = i == index
                paintDot(getChildAt(i), if (selected) selectedDotSize else dotSize, if (selected) activeDotColor ?: dotColor else dotColor,
                    if (selected) selectedDotMargin else dotMargin)
            }
        }
    }

    init {
        gravity = android.view.Gravity.CENTER
    }

    /** Adds a dot of [size] px with [margin] px on each side, in [color]. */
    fun drawDot(orientation: Int, size: Int, color: Int, activeColor: Int?, margin: Int) {
        val dot = View(context)
        addView(dot)
        paintDot(dot, size, color, margin)
    }

    /**
     * Each call gives the view a new oval drawable and new layout params, replacing what it had.
     */
    private fun paintDot(dot: View, size: Int, color: Int, margin: Int) {
        dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(color) }
        dot.layoutParams = LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) }
    }
}
