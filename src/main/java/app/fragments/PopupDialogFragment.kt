/*
 * Shows a page's body as a RecyclerView list inside a dialog, in one of two modes: resizable
 * popups blur the activity behind them, and other popups with a valid colour string get a coloured
 * backdrop that fades in. config and backgroundColor must be set before the fragment is created,
 * since onCreate reads them to pick the theme or build the BlurHelper, and onCreateView reads them
 * to pick the layout. onCreateView draws the list at once, or after a remote fetch that can
 * replace config. onResume sizes the dialog from the page's style, opens a tracking session and
 * starts the blur, while onDismiss and onDestroy undo the blur. From onStart until onDestroy the
 * fragment also receives LoadTabsEvent from the EventBus.
 */
package app.fragments

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.blur.BlurFadeOutListener
import app.blur.BlurHelper
import app.blur.BlurPreDrawListener
import app.blur.BlurTask
import app.bravo.util.BravoUtils
import app.ixvobex.IxvobexTracker
import app.deeplink.DeepLinkHandler
import app.events.LoadTabsEvent
import app.list.ItemTouchCallback
import app.preview.render.AdapterWrapper
import app.map.util.MapSupport
import app.page.ComponentStyle
import app.page.Page
import app.preview.render.applyPageBackground
import app.preview.render.createListAdapter
import app.preview.render.hide
import app.preview.render.setupLoading
import app.remote.RemotePages
import app.support2.updateWindowHeight
import com.tormenix.previewer.BravoApp
import design.vitaminak.myfirst150wordslite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

/**
 * Dialog that shows a page's list over either a blurred or a coloured background.
 */
class PopupDialogFragment : AppCompatDialogFragment() {
    /**
     * The page being shown. Once the remote fetch in onCreateView returns a non-null page, that
     * page replaces this value.
     */
    var config: Page? = null
    var recyclerView: RecyclerView? = null
    var adapter: RecyclerView.Adapter<*>? = null
    /**
     * The colour is used only when BravoUtils.isValidColor accepts it. Whether it is non-null also
     * decides whether onResume sizes the dialog window or the inner main layout.
     */
    var backgroundColor: String? = null
    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so a later call
     * reuses the same view tree and layout choice.
     */
    var rootView: View? = null
    /**
     * Built in onCreate only for resizable popups, so it stays null in colour mode. It holds the
     * blur task and the blurred image that onResume, onDismiss and onDestroy work on.
     */
    var blurHelper: BlurHelper? = null
    /**
     * A new UUID is generated on each resume and passed to both trackPageOpened and
     * trackPageClosed, so the two calls share one id per visible period.
     */
    var sessionId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // While navigation is paused, no view is built, no list is populated and no fetch starts.
        if (DeepLinkHandler.isNavigationPaused) {
            return null
        }

        // The custom-background layout is chosen only for non-resizable popups with a valid
        // colour. The same test further down decides whether popup_parent_layout gets coloured.
        val layoutId = if (config != null && !app.preview.util.AppHelpers.isResizablePopup(config) && backgroundColor != null && BravoUtils.isValidColor(backgroundColor)) {
            R.layout.dialog_fragment_list_simplified_custom_bg
        } else {
            R.layout.dialog_fragment_list_simplified
        }
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false)
        }
        recyclerView = rootView?.findViewById<RecyclerView>(R.id.recyclerView) as RecyclerView?

        updateWindowHeight(resources.configuration.orientation, config?.type)

        var loadingLayout: RelativeLayout? = null

        // Linked pages load remotely. With always-refresh, the local body is drawn first.
        // Otherwise a loading layout is shown until the fetch returns.
        if (config != null && app.preview.util.AppHelpers.hasValidLink(this.config)) {
            if (app.preview.util.AppHelpers.isAlwaysRefreshWithData(config)) {
                populateList()
            } else {
                loadingLayout = rootView?.let {
                    it.setupLoading(activity, config)
                }
            }
            // The fetch runs on the IO dispatcher and its result is applied back on the lifecycle
            // scope's main dispatcher. The coroutine is cancelled when the fragment's lifecycle is
            // destroyed.
            lifecycleScope.launch {
                val page = withContext(Dispatchers.IO) {
                    RemotePages.getRemoteJson(page = config)
                }

                // A null result keeps the old config and leaves any loading layout showing. A new
                // page is only drawn again when its redraw flag is true.
                if (page != null) {
                    config = page
                    loadingLayout?.hide()
                    if (config?.redraw == true) {
                        populateList()
                    }
                }
            }
        } else {
            populateList()
        }

        // A transparent window background means only the inflated layout is painted.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (BravoApp.isFullscreen()) {
            // Hide the status bar and the navigation bar
            dialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // Immersive sticky mode with hidden navigation keeps the bars hidden. A swipe from the
            // edge shows them only for a moment.
            dialog?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        // Apply custom background color if popup mode (not blur mode) and color is set
        if (config != null && !app.preview.util.AppHelpers.isResizablePopup(config) && backgroundColor != null && BravoUtils.isValidColor(backgroundColor)) {
            var parentLayout = rootView?.findViewById<RelativeLayout?>(R.id.popup_parent_layout)

            if (parentLayout != null) {
                parentLayout.setBackgroundColor(BravoUtils.parseColorOrDefault(backgroundColor!!))

                // Fade in the background
                parentLayout.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start()

                // Touches on the coloured parent layout go to OutsideTouchListener, which is given
                // both the layout and this fragment.
                parentLayout.setOnTouchListener(
                    OutsideTouchListener(
                        parentLayout,
                        this
                    )
                )
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        // For resizable popups, the dialog's dismiss message is cleared before the view is
        // destroyed, so the Dialog has no Message left to send when it is dismissed later.
        if (dialog != null && config != null && app.preview.util.AppHelpers.isResizablePopup(config)) {
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-resizable popups with a valid colour use CustomDialogTheme without a title. All
        // other popups keep the default style.
        if (config != null && !app.preview.util.AppHelpers.isResizablePopup(config)) {
            if (backgroundColor != null && BravoUtils.isValidColor(backgroundColor)) {
                setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme)
            }
        }

        // Everything below builds the BlurHelper, which only resizable popups use.
        if (config == null || !app.preview.util.AppHelpers.isResizablePopup(config)) {
            return
        }
        val activity: Context? = getActivity()
        val helper = BlurHelper()
        helper.radius = 0
        helper.activity = activity
        // This needs an attached activity, because the non-null assertion throws while
        // getActivity() is null. onDismiss reuses this duration for the fade-out.
        helper.duration = activity!!.resources.getInteger(R.integer.blur_dialog_animation_duration)
        blurHelper = helper

        if (backgroundColor != null && BravoUtils.isValidColor(backgroundColor)) {
            blurHelper?.let { blurHelper ->
                blurHelper.radius = BravoUtils.parseColorOrDefault(backgroundColor!!)
            }
        }
    }

    /**
     * If the normal show throws, for example once state has been saved, the fragment is added in a
     * transaction committed with state loss allowed, so the dialog still appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (config == null || !app.preview.util.AppHelpers.isResizablePopup(config)) {
            return
        }

        // For resizable popups, any running blur task is cancelled. The blurred image then fades
        // to transparent over duration ms on an accelerating curve, with BlurFadeOutListener
        // attached as the animation listener.
        blurHelper?.let { blurHelper ->
            (blurHelper.task as BlurTask?)?.cancel(true)

            val imageView = blurHelper.imageView as ImageView?
            imageView?.animate()?.alpha(0f)?.setDuration(blurHelper.duration.toLong())?.setInterpolator(
                AccelerateInterpolator()
            )
                ?.setListener(
                    BlurFadeOutListener(
                        blurHelper
                    )
                )?.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Properties are copied into locals so the null checks below hold on stable values.
        val component = config
        val view = rootView
        val backgroundColor = backgroundColor

        // Apply custom size from component style if available
        val componentStyle: ComponentStyle? = MapSupport.findStyle(component?.styleId, false)
        // Sizing happens only when the page's style is found and sets both percentages; otherwise
        // the dialog keeps its layout's size.
        if (componentStyle != null) {
            val screenSize = Point()
            dialog?.window?.windowManager?.defaultDisplay?.getSize(screenSize)

            if (componentStyle.widthPercent != null && componentStyle.heightPercent != null) {
                val widthPercent = componentStyle.widthPercent!!
                val heightPercent = componentStyle.heightPercent!!

                // Calculate dimensions as a percentage of the screen width
                val width = ((widthPercent / 100f) * screenSize.x).toInt()
                // Both sides scale from screenSize.x. For example, widthPercent 80 and
                // heightPercent 50 on a 1080-pixel-wide screen give 864 × 540.
                val height = ((heightPercent / 100f) * screenSize.x).toInt()

                if (backgroundColor == null) {
                    // Without a custom background, size the dialog window itself
                    dialog?.window?.setLayout(width, height)
                    dialog?.window?.setGravity(Gravity.CENTER)
                } else {
                    // With a custom background, size the main layout instead
                    if (view != null) {
                        val mainLayout = view.findViewById<FrameLayout>(R.id.popup_main_layout)
                        if (mainLayout != null) {
                            // The cast requires popup_main_layout to sit in a RelativeLayout.
                            // CENTER_IN_PARENT then keeps the resized box centred within the
                            // coloured backdrop.
                            val layoutParams = mainLayout.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.width = width
                            layoutParams.height = height
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                            mainLayout.layoutParams = layoutParams
                        }
                    }
                }
            }
        }

        // Generate a session ID for tracking
        val uuid = UUID.randomUUID()
        sessionId = uuid.toString()

        // This is paired with trackPageClosed in onPause, which uses the same sessionId.
        IxvobexTracker.trackPageOpened(this.config?.id, this.config?.name, sessionId)

        // Blur background if needed
        val config = config
        if (config != null && app.preview.util.AppHelpers.isResizablePopup(config)) {
            blurHelper?.let { blurHelper ->
                // Skip blurring when a blurred image already exists, unless the instance is retained
                val shouldRetainInstance = getRetainInstance()
                if (blurHelper.imageView as ImageView? == null || shouldRetainInstance) {
                    // Blur now if the decor view is shown, otherwise before the next draw
                    val act = blurHelper.activity as FragmentActivity
                    if (act.window.decorView.isShown) {
                        val task = BlurTask(blurHelper)
                        blurHelper.task = task
                        task.execute()
                    } else {
                        act.window.decorView.viewTreeObserver.addOnPreDrawListener(BlurPreDrawListener(blurHelper, 0))
                    }
                }
            }
        }
    }

     /**
      * Fragment通信
      */
     @Subscribe(threadMode = ThreadMode.MAIN)
     fun onLoadTabsEvent(event: LoadTabsEvent) {
         // Events for other pages are ignored. Only the popup whose page id matches passes the
         // event to DeepLinkHandler.replaceFragment.
         if (config?.id != event.pageId) {
             return
         }

         DeepLinkHandler.replaceFragment(this, event)
     }

    /**
     * Applies the page background, then builds the adapter the first time it runs. Later calls
     * only swap in the current body, so the method can run both before and after the remote page
     * arrives.
     */
    fun populateList() {
        // The style's width percent is used for both the background width and the adapter's layout
        // recalculation. It is null when there is no config or no style.
        val widthPercent: Float? = if (config != null) {
            val headerConfig: ComponentStyle? = MapSupport.findStyle(config!!.styleId, false)
            headerConfig?.widthPercent
        } else null

        rootView?.let {
            it.applyPageBackground(page = config, parentWidth = widthPercent, null)
        }
        if (adapter == null) {
            recyclerView?.isNestedScrollingEnabled = true
            adapter = recyclerView?.let {
                createListAdapter(it, activity, config?.id, config?.body, config?.animation, config?.inPreviewer, recalculateLayout = widthPercent)
            }

            // The cast requires the adapter to be a AdapterWrapper.
            val callback: ItemTouchHelper.Callback = ItemTouchCallback(adapter as AdapterWrapper)
            // The drag-and-swipe helper is attached only when the adapter is first created, so
            // repeated populateList calls never stack helpers.
            val touchHelper = ItemTouchHelper(callback)
            touchHelper.attachToRecyclerView(recyclerView)
        } else {
            // A missing body leaves the current items unchanged.
            if (config != null && config!!.body != null) {
                (adapter as AdapterWrapper).setItems(config!!.body!!)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        IxvobexTracker.trackPageClosed(this.config?.id, this.config?.name, sessionId)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        // For resizable popups, the blur task is cancelled and the helper drops its task and
        // activity references, so it no longer holds the activity.
        if (config != null && app.preview.util.AppHelpers.isResizablePopup(config)) {
            if (blurHelper != null) {
                (blurHelper?.task as BlurTask?)?.cancel(true)

                blurHelper?.task = null
                blurHelper?.activity = null
            }
        }
    }
 }

/** A popup's size: its style's width and height, in percent of the screen width. */
private val ComponentStyle.widthPercent get() = width
/**
 * Both are plain aliases of the style's width and height.
 */
private val ComponentStyle.heightPercent get() = height
