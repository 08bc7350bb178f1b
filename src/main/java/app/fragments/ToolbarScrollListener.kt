/*
 * Adds each scroll delta to the host's offset and sets the toolbar's alpha to that offset divided
 * by the smaller of the toolbar height and the scrollable distance, capped at 1.
 */
package app.fragments

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

/**
 * Fades the toolbar in as the list is scrolled down.
 */
class ToolbarScrollListener(
    val host: BravoFragment,
    val toolbar: Toolbar?,
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        host.scrollOffset += dy
        val scrollExtent = recyclerView.computeVerticalScrollExtent()
        val scrollRange = recyclerView.computeVerticalScrollRange()
        val toolbarHeight = toolbar?.height ?: 0
        val scrollableDistance = (scrollRange - scrollExtent)
        val visibleHeight = if (scrollableDistance <= toolbarHeight) scrollableDistance else toolbarHeight
        val fraction = (host.scrollOffset * 1.0f) / visibleHeight
        // Float division by zero does not throw, so this check only keeps that result off the
        // toolbar. For example, height 200 and offset 50 give an alpha of 0.25.
        if (visibleHeight != 0) {
            toolbar?.alpha = if (fraction > 1.0f) 1.0f else fraction
        }
    }
}
