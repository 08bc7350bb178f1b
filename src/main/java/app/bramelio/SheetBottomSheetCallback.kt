package app.bramelio

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Follows the sheet of [fragment]: a hidden sheet cancels its dialog; a sheet as high as its window rounds its corners off and fades the status bar colour in as it reaches the top. */
class SheetBottomSheetCallback(private val fragment: BrameLioFragment) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) fragment.dialog?.cancel()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (bottomSheet.height != fragment.touchOutsideView.height) return
        if (fragment.animateCornerRadius) fragment.sheetContainer.setCornerRadius(fragment.cornerRadius * (1f - slideOffset))
        fragment.updateStatusBarColor(1f - slideOffset)
    }
}
