package app.bramelio

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import design.vitaminak.myfirst150wordslite.R

/** A bottom sheet's dialog: the content sits in a sheet with rounded corners (R.id.super_bottom_sheet) over a backdrop (R.id.touch_outside) whose tap cancels it when allowed. */
class BrameLioDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {
    private var cancelOnTouchOutside = true

    companion object { @JvmField var enabled = false }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        cancelOnTouchOutside = cancel
    }

    override fun setContentView(view: View) {
        super.setContentView(R.layout.brame_lio_dialog)
        findViewById<FrameLayout>(R.id.super_bottom_sheet)!!.addView(view)
        findViewById<View>(R.id.touch_outside)!!.setOnClickListener { if (cancelOnTouchOutside) cancel() }
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
