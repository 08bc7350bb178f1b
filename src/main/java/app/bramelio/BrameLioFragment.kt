/*
 * Configures a bottom-sheet dialog fragment from theme attributes, each falling back to a library
 * default resource when the attribute resolves to -1. onCreateDialog picks the dialog style,
 * onCreateView reads dim, corner radius, status-bar color and cancel flags into the fields and
 * applies them to the dialog window, and onStart finds the sheet views, sizes them for tablet
 * landscape, always-expanded or peek mode, and builds the sheet callback. onResume and onPause
 * attach and detach that callback, so onStart must have run first to set behavior and callback.
 * Subclasses can override the open compute methods to change the radius, heights and expansion.
 */
package app.bramelio

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import app.common.isTablet
import app.deeplink.DeepLinkHandler
import app.helpers.AppUtils
import app.listeners.PreDrawListener
import com.tormenix.previewer.customViews.bramelio.CornerRadiusFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import design.vitaminak.myfirst150wordslite.R

abstract class BrameLioFragment : BottomSheetDialogFragment() {


    /**
     * Window dim level, filled in onCreateView as a float from the dim attribute or the default
     * dimension.
     */
    var dimAmount = 0f
    var cornerRadius = 0f
    /**
     * ARGB color; updateStatusBarColor keeps its red, green and blue and replaces only the alpha.
     */
    var statusBarColor = 0
    /**
     * When true, onStart fixes the sheet height and skips the collapsed state instead of setting a
     * peek height.
     */
    var alwaysExpanded = false
    /**
     * Overwritten in onCreateView: true on phones, false on tablets; while false,
     * updateStatusBarColor does nothing.
     */
    var animateStatusBar = false
    /**
     * Takes effect only together with cancelable, because the dialog receives cancelable &&
     * cancelableOnTouchOutside.
     */
    var cancelableOnTouchOutside = true
    /**
     * The JVM setter is renamed so it does not clash with the setCancelable(boolean) inherited
     * from DialogFragment.
     */
    @set:JvmName("setSheetCancelable") var cancelable = true
    var animateCornerRadius = true

    /**
     * Assigned in onStart from the dialog's view with id super_bottom_sheet; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var sheetContainer: CornerRadiusFrameLayout
    lateinit var touchOutsideView: View

    /**
     * Set in onStart together with callback; onResume and onPause use both, so they rely on
     * onStart running before onResume.
     */
    lateinit var behavior: BottomSheetBehavior<CornerRadiusFrameLayout>
    lateinit var callback: SheetBottomSheetCallback

    open fun computeCornerRadius(): Float {
        // A result of -1 means the theme gives no value, so the library dimension is used instead.
        val id = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_cornerRadius)
        return if (id == -1) {
            requireContext().resources.getDimension(R.dimen.super_bottom_sheet_radius)
        } else {
            resources.getDimension(id)
        }
    }

    open fun computeExpandedHeight(): Int {
        // Read as an integer resource, not a dimension, and assigned directly as a layout height
        // in onStart.
        val id = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_expandedHeight)
        return if (id == -1) {
            requireContext().resources.getInteger(R.integer.super_bottom_expanded_behaviour)
        } else {
            resources.getInteger(id)
        }
    }


    open fun computePeekHeight(): Int {
        val id = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_peekHeight)
        val height = if (id == -1) {
            resources.getDimensionPixelSize(R.dimen.super_bottom_sheet_peek_height)
        } else {
            resources.getDimensionPixelSize(id)
        }
        val screenHeight = resources.displayMetrics.heightPixels
        // The peek height covers at least the lower 7/16 of the screen
        val minTopHeight = screenHeight - screenHeight * 9 / 16
        // Example: a 1600 px screen gives 1600 - 900 = 700, so a configured 500 px peek becomes
        // 700 while 900 stays 900.
        return if (height < minTopHeight) {
            minTopHeight
        } else {
            height
        }
    }

    open fun isAlwaysExpanded(): Boolean {
        val id = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_alwaysExpanded)
        return if (id == -1) {
            requireContext().resources.getBoolean(R.bool.super_bottom_sheet_isAlwaysExpanded)
        } else {
            resources.getBoolean(id)
        }
    }

    /**
     * progress runs from 0 to 1: 0 gives alpha 255, the opaque statusBarColor; 1 gives alpha 0,
     * fully transparent; 0.5 gives 127 after truncation.
     */
    fun updateStatusBarColor(progress: Float) {
        if (!animateStatusBar) {
            return
        }
        val alpha = (255f - (progress * 255f)).toInt()
        val color = Color.argb(
            alpha, Color.red(statusBarColor),
            Color.green(statusBarColor), Color.blue(statusBarColor)
        )
        dialog?.window?.statusBarColor = color
    }


    /**
     * The local animateStatusBar only chooses the dialog style here; the field of the same name is
     * set separately in onCreateView.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val id = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_animateStatusBar)
        val animateStatusBar = if (id == -1) {
            requireContext().resources.getBoolean(R.bool.super_bottom_sheet_animate_status_bar)
        } else {
            resources.getBoolean(id)
        }

        return if (animateStatusBar) {
            BrameLioDialog(requireContext(), R.style.brameLioDialog)
        } else {
            BrameLioDialog(requireContext(), 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // While a location deep link is pending, no setup runs and every field keeps its default.
        if (DeepLinkHandler.locationRequested) {
            return null
        }
        animateStatusBar = !requireContext().isTablet()
        val dimId = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_dim)
        dimAmount =
                if (dimId == -1) {
                    // getValue with resolveRefs true follows resource references, so the float
                    // comes from the final value.
                    val outValue = TypedValue()
                    resources.getValue(R.dimen.super_bottom_sheet_dim, outValue, true)
                    outValue.float
                } else {
                    val outValue = TypedValue()
                    resources.getValue(dimId, outValue, true)
                    outValue.float
                }
        cornerRadius = computeCornerRadius()

        val statusBarColorId = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_statusBarColor)
        statusBarColor = if (statusBarColorId == -1) {
            // Without a custom color, the theme's colorPrimaryDark attribute is resolved to a
            // color resource and read from there.
            ContextCompat.getColor(requireContext(), AppUtils.resolveThemeAttr(requireContext(), androidx.appcompat.R.attr.colorPrimaryDark))
        } else {
            ContextCompat.getColor(requireContext(), statusBarColorId)
        }

        alwaysExpanded = isAlwaysExpanded()
        val cancelableId = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_cancelable)
        cancelable = if (cancelableId == -1) {
            requireContext().resources.getBoolean(R.bool.super_bottom_sheet_cancelable)
        } else {
            resources.getBoolean(cancelableId)
        }

        val cancelableOnTouchOutsideId = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_cancelableOnTouchOutside)
        cancelableOnTouchOutside = if (cancelableOnTouchOutsideId == -1) {
            requireContext().resources.getBoolean(R.bool.super_bottom_sheet_cancelableOnTouchOutside)
        } else {
            resources.getBoolean(cancelableOnTouchOutsideId)
        }

        val animateCornerRadiusId = AppUtils.resolveThemeAttr(requireContext(), R.attr.brameLio_animateCornerRadius)
        animateCornerRadius = if (animateCornerRadiusId == -1) {
            requireContext().resources.getBoolean(R.bool.super_bottom_sheet_animate_corner_radius)
        } else {
            resources.getBoolean(animateCornerRadiusId)
        }
        dialog?.let {
            it.setCancelable(cancelable)
            // A non-cancelable sheet never closes on an outside touch, whatever
            // cancelableOnTouchOutside says.
            it.setCanceledOnTouchOutside(cancelable && cancelableOnTouchOutside)
            it.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setDimAmount(dimAmount)
                // Translucent status together with drawing system bar backgrounds lets the
                // window's statusBarColor take effect, which updateStatusBarColor relies on.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // Progress 1 makes the status bar fully transparent when animation is on.
                updateStatusBarColor(1.0f)

                // Tablets in landscape get a horizontally centred window of fixed width instead of
                // full width.
                if (window.context.isTablet() && !AppUtils.isPortrait(window.context)) {
                    window.setGravity(Gravity.CENTER_HORIZONTAL)
                    window.setLayout(resources.getDimensionPixelSize(R.dimen.super_bottom_sheet_width), ViewGroup.LayoutParams.WRAP_CONTENT)
                }

            }
        }
        // Always returns null; the sheet views come from the dialog's own layout and are looked up
        // in onStart.
        return null
    }

    override fun onPause() {
        // The callback is detached while paused and attached again in onResume, so it is never
        // registered twice.
        behavior.removeBottomSheetCallback(callback)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        behavior.addBottomSheetCallback(callback)
    }

    override fun onStart() {
        super.onStart()
        // The dialog exists by onStart; requireViewById throws if its layout lacks either id.
        sheetContainer = dialog!!.requireViewById(R.id.super_bottom_sheet)
        touchOutsideView = dialog!!.requireViewById(R.id.touch_outside)
        sheetContainer.setCornerRadius(cornerRadius)
        behavior = BottomSheetBehavior.from(sheetContainer)

        //Если планшет и размеры менеджера к этому не обязывают корежим размеры
        if (requireContext().isTablet() && !AppUtils.isPortrait(context)) {
            // In tablet landscape the sheet itself also gets the fixed width and the expanded
            // height.
            sheetContainer.updateLayoutParams {
                width = resources.getDimensionPixelSize(R.dimen.super_bottom_sheet_width)
                height = computeExpandedHeight()
            }
        }

        // Always-expanded sheets get the expanded height; otherwise the peek height also becomes
        // the minimum height, so the sheet is never shorter than its peek.
        if (alwaysExpanded) {
            sheetContainer.updateLayoutParams {
                height = computeExpandedHeight()
            }
        } else {
            behavior.peekHeight = computePeekHeight()
            sheetContainer.minimumHeight = behavior.peekHeight
        }


        // Collapse is skipped for phones in landscape or whenever alwaysExpanded is set. Example:
        // a phone in landscape with alwaysExpanded false gives true; a tablet in landscape with
        // alwaysExpanded false gives false.
        val skipCollapsed = (!requireContext().isTablet() && !AppUtils.isPortrait(context)) || alwaysExpanded
        behavior.skipCollapsed = skipCollapsed

        if (skipCollapsed) {
            // The sheet opens fully expanded, the status bar is matched to full progress, and a
            // pre-draw listener is added on the sheet.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            updateStatusBarColor(1.0f)
            sheetContainer.viewTreeObserver.addOnPreDrawListener(PreDrawListener(this, 1))
        }
        // Created last, after behavior exists; onResume then registers it.
        callback = SheetBottomSheetCallback(this)
    }
}
