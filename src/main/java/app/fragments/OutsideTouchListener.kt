/*
 * Dismisses the popup when a finger lifts outside its list.
 */
package app.fragments

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import design.vitaminak.myfirst150wordslite.R

/** A touch on the popup's coloured backdrop outside its list ([R.id.popup_main_layout]) dismisses the popup. */
class OutsideTouchListener(private val parent: View, private val fragment: PopupDialogFragment) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val bounds = Rect()
        // Without the list view the rectangle stays empty, so every lift dismisses the popup.
        parent.findViewById<View>(R.id.popup_main_layout)?.getHitRect(bounds)
        // Other actions, and lifts inside the list, return false and leave the touch unconsumed.
        if (event.action != MotionEvent.ACTION_UP || bounds.contains(event.x.toInt(), event.y.toInt())) return false
        fragment.dismiss()
        return true
    }
}
