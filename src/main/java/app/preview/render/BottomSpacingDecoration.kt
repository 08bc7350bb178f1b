/*
 * Adds spacing pixels below the last adapter item of a RecyclerView and leaves every other item's
 * offsets unchanged.
 */
package app.preview.render

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BottomSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Views without an adapter position get no offset.
        if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
            return
        }
        // With no adapter this is -1, which no real position can match.
        val lastPosition = parent.adapter?.itemCount?.minus(1) ?: -1
        if (parent.getChildAdapterPosition(view) == lastPosition) {
            outRect.bottom = spacing
        }
    }
}
