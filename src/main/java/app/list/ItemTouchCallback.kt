/*
 * Reorders a list by vertical drag, with swiping turned off.
 */
package app.list

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.preview.render.AdapterWrapper

/** Lets the blocks of a popup's list be dragged up and down into a new order. */
@Suppress("DEPRECATION")
class ItemTouchCallback(private val adapter: AdapterWrapper) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Called at each step as the drag passes another item, so the order changes while the
        // finger moves.
        adapter.moveItem(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * Swipe directions are 0, so this is never called.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
}
