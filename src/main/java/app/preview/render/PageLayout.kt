/*
 * Turns page definitions into Android views: the page background, the stacked layers, the top bar,
 * the loading view and the body list. bindPage is the entry point. It sets up the top bar for
 * eligible page types, renders the background, binds the RecyclerView and posts a refresh task.
 * Sizing goes through layoutView, which computes bounds from the style's padding, stores the size
 * on the style and then calls applyStyle to paint the background, alpha and rotation. Each block's
 * width and height are written before its children are rendered. show, hide and makeInvisible fall
 * back to posting the change on the main looper when setting visibility throws.
 */
@file:JvmName("PageLayoutKt")

package app.preview.render

import app.map.util.MapSupport
import app.salto.SaltoHelpers
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.preview.util.AppHelpers
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import color.ColorUtils
import design.vitaminak.myfirst150wordslite.R
import app.deeplink.Dimens
import app.layout.ComponentLayout
import logging.Logger3
import app.util2.computeLayoutBounds
import app.util2.isFullscreen
import app.page.Component
import app.page.Block
import app.page.ComponentStyle
import app.page.Page
import app.page.Coordinate
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import common.GradientColors
import app.util.buildGradientStops
import app.preview.render.LayoutMarginsHelper.applyMargins
import app.support2.screenWidth
import app.util.buildBackgroundDrawable
import app.util.hasBorderOrRadius
import app.util.hasRadius
import app.util.resolveFixedWidth
import app.util.resolveWidth

/**
 * Every TextView in the tree, including subclasses such as buttons, is set to 14sp; ViewGroups are
 * walked recursively and other views are left unchanged.
 */
fun setTextSizeRecursive(view: View) {
    when (view) {
        is TextView -> {
            // COMPLEX_UNIT_SP scales with the user's font size setting, so the size shown is 14
            // times that scale.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }

        is ViewGroup -> {
            for (i in 0 until view.childCount) {
                setTextSizeRecursive(view.getChildAt(i))
            }
        }
    }
}

/**
 * Renders each enabled layer as a clickable FrameLayout inside R.id.layer_container. The width is
 * the screen width, and the height is parentHeight or the screen height, minus the tab menu height
 * on pages that show the menu. Nothing is rendered when layers is null or the container is
 * missing.
 */
fun View.addLayers(activity: FragmentActivity?, pageId: String?, layers: List<Block>?, parentHeight: Int?) {
    if (layers == null) return
    val container = findViewById<FrameLayout>(R.id.layer_container) ?: return

    for (layer in layers) {
        // check validation
        if (isDisabled(layer.requires))
            // A disabled layer is skipped entirely and never added to the container.
            continue

        // ---------- states ----------
        val renderInPreview = false
        // the tab menu takes space only on pages that show it
        val showMenu = SaltoHelpers.getMenuType() == "menu:tabs" &&
            MapSupport.findEntry(pageId)?.let { !AppHelpers.isMenuHidden(it) } == true

        // ---------- data ----------
        val layerStyle = MapSupport.findStyle(layer.styleId, renderInPreview)

        // ---------- layout ----------
        val blockFrame = FrameLayout(context)
        // A clickable frame takes the touches on it, so they do not reach layers drawn beneath it.
        blockFrame.isClickable = true
        // With the tab menu shown, SaltoHelpers.getMenuHeight() is subtracted from the height.
        // With parentHeight null, screenHeight 2000 and a value of 56, the layer gets 1944.
        val layersHeight = if (showMenu) (parentHeight ?: Dimens.screenHeight) - SaltoHelpers.getMenuHeight() else (parentHeight ?: Dimens.screenHeight)
        // Besides returning the bounds, layoutView sets the frame's layout params, stores the size
        // on layerStyle and paints its background.
        val layersLayout = blockFrame.layoutView(
            layerStyle, screenWidth, layersHeight, showMenu = showMenu
        )

        // ---------- childs ----------
        registerContainerKey(layer)
        // The computed size is written to the layer before the child render calls below.
        layer.width = layersLayout.width
        // Despite its name, pageWidth holds the layer's width. It is the base for the corner
        // radius percentages below.
        val pageWidth = layer.width
        layer.height = layersLayout.height

        addContainerViews(layer, blockFrame)
        // stacked follows showMenu, the same flag that reduced the layer's height.
        renderSubContainers(layer, context, blockFrame, renderInPreview, stacked = showMenu)
        renderContainer(layer, activity, context, pageId, blockFrame, renderInPreview, stacked = showMenu)
        // The click binding is attached after all of the frame's children have been rendered.
        bindContainerClick(layer, blockFrame, pageId)

        // corner
        if (layerStyle != null && hasRadius(layerStyle)) {
            // A style with a radius but no radii list keeps the background that layoutView
            // painted.
            val radii = layerStyle.cornerRadii
            if (radii != null) {
                // Compute per-corner pixel size by percentage
                fun pct(percent: Number): Float = pageWidth.toFloat() * percent.toFloat() / 100f
                // Radii are percentages of the layer width and are read as top-left, top-right,
                // bottom-right, bottom-left, so at least four entries are needed. Width 400 and
                // radius 10 give 40px.
                val topLeft     = pageWidth.toFloat() * radii[0].toFloat() / 100f
                val topRight    = pct(radii[1])
                val bottomRight = pct(radii[2])
                val bottomLeft  = pct(radii[3])

                // Build shape
                val shapeModel = ShapeAppearanceModel()
                    .toBuilder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, topLeft)
                    .setTopRightCorner(CornerFamily.ROUNDED, topRight)
                    .setBottomRightCorner(CornerFamily.ROUNDED, bottomRight)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, bottomLeft)
                    .build()

                // The shape drawable draws the per-corner rounding. Without a style color, no fill
                // color is set on it.
                val drawable = MaterialShapeDrawable(shapeModel)

                layerStyle.color?.let { hex ->
                    drawable.fillColor = ColorStateList.valueOf(ColorUtils.parseColorOrDefault(hex))
                }

                // This replaces any background that layoutView set through applyStyle.
                ViewCompat.setBackground(blockFrame, drawable)
            }
        }

        // Layers are added in list order, so later layers draw above earlier ones in the
        // FrameLayout.
        container.addView(blockFrame)
    }
}

/**
 * The child is given this view's own layout params. Nothing happens unless the parent is a
 * FrameLayout.
 */
fun View.addToParent(child: View?) {
    if (parent is FrameLayout) {
        (parent as FrameLayout).addView(child, layoutParams)
    }
}

/**
 * Renders the page's background block into R.id.page_background, sized as percentages of the
 * screen. Returns early when the page, its background or the container is missing.
 */
fun View.applyPageBackground(page: Page?, parentWidth: Float?, parentHeight: Int?) {
    val background = page?.background ?: return
    val backgroundContainer = findViewById<FrameLayout>(R.id.page_background) ?: return
    // parentHeight is used as a percentage of the screen height; 100 gives the full screen height.
    // A null or 0 value falls back to the page's rendered height, and the percentage is only used
    // for modal and popup pages.
    val backgroundHeight = if (AppHelpers.isModal(page)) (parentHeight?.takeIf { it != 0 }?.let { it * Dimens.screenHeight / 100 } ?: AppHelpers.countRenderedItems(page, context)) else Dimens.screenHeight
    // parentWidth is also a percentage: 50f on a 1080px screen gives 540.
    val backgroundWidth = parentWidth?.let { (it * screenWidth / 100).toInt() } ?: screenWidth
    // The size is written onto the background block before it is rendered. For a modal page with
    // parentHeight 50 and screen height 2000 the height is 1000. A non-modal page always gets
    // 2000.
    background.width = backgroundWidth
    background.height = backgroundHeight
    renderComponents(background, context, page.id, backgroundContainer, page.inPreviewer, 0, false)
}

/**
 * Renders a background block the same way as applyPageBackground, but takes the block and preview
 * flag directly. It also skips a background whose requires is disabled.
 */
fun View.bindPageBackground(pageId: String?, background: Block?, previewer: Boolean?) {
    if (background == null || isDisabled(background.requires)) return
    val backgroundContainer = findViewById<FrameLayout>(R.id.page_background) ?: return
    // Unlike applyPageBackground, this always sizes the background to the full screen.
    val backgroundHeight = Dimens.screenHeight
    val backgroundWidth = screenWidth
    background.width = backgroundWidth
    background.height = backgroundHeight
    // Offset 0 and false are passed exactly as applyPageBackground passes them.
    renderComponents(background, context, pageId, backgroundContainer, previewer, 0, false)
}

/**
 * Shows or hides the top bar and the app bar for the given top-bar block, sizes the toolbar from
 * its style and renders the block's children into R.id.topbar_parent. It then sets the scroll
 * behaviour and, on pull-to-refresh layouts, offsets the list and spinner under a fixed bar.
 * Returns the toolbar once it is set up. Returns null for a null, disabled or empty block, or when
 * no toolbar exists.
 */
fun View.setupTopBar(pageId: String?, page: Block?, previewer: Boolean?): Toolbar? {
    // Either view may be missing from the layout, and the show and hide calls below are skipped
    // for a missing one.
    val topBar = findViewById<Toolbar>(R.id.topbar)
    val appBar = findViewById<AppBarLayout>(R.id.appbar)
    // Both stay 0 unless a style is found for the block.
    var widthValue = 0
    var heightValue = 0

    // A null block hides both bars and renders nothing.
    if (page == null) {
        topBar?.hide()
        appBar?.hide()
        return null
    }

    val items = page.components
    val nested = page.nested
    // && binds tighter than ||, so a non-null nested block shows the bars even when items is
    // empty.
    if (items != null && items.isNotEmpty() || nested != null) {
        topBar?.show()
        appBar?.show()
    } else {
        topBar?.hide()
        appBar?.hide()
    }

    // check validation
    if (isDisabled(page.requires) || items == null && nested == null) {
        // Bar visibility has already been applied before this early return.
        return null
    }

    // This is also false when no topbar view was found.
    if (topBar is Toolbar) {
        // The previewer flag picks the style lookup here. The refresh code further down always
        // looks styles up with false.
        val style = MapSupport.findStyle(page.styleId, previewer)
        if (style != null) {
            widthValue = resolveFixedWidth(style)
        }
        if (style != null) {
            heightValue = resolveWidth(style, page.tags?.isFullscreen() ?: false)
        }

        // New params must match the parent's type. Any other type keeps the old params, and a
        // missing style leaves both sizes at 0.
        val newLayoutParams = if (topBar.getLayoutParams() is AppBarLayout.LayoutParams) {
            // Both values are pixel sizes taken from the style, or 0 and 0 when no style was
            // found.
            AppBarLayout.LayoutParams(widthValue, heightValue)
        } else if (topBar.getLayoutParams() is FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams(widthValue, heightValue)
        } else {
            null
        }
        newLayoutParams?.let { topBar.setLayoutParams(it) }

        // ---------- layout ----------
        val topBarFrame = topBar.findViewById<FrameLayout>(R.id.topbar_parent)!!
        // A frame set up before already has its listener (its tag is set).
        val notchListened = topBarFrame.getTag(R.id.notch_handled) != null
        // The tag is reset to false on every call. Only its presence matters, and it marks that a
        // NotchListener is attached, so each frame gets exactly one listener.
        topBarFrame.setTag(R.id.notch_handled, false)
        if (!notchListened) topBarFrame.addOnLayoutChangeListener(NotchListener())
        // Clears children from an earlier call so that rendering does not stack them.
        topBarFrame.removeAllViews()

        // ---------- childs ----------
        page.width = widthValue
        page.height = heightValue
        registerContainerKey(page)

        renderSubContainers(page, context, topBarFrame, previewer)
        renderComponents(page, context, pageId, topBarFrame, previewer, 0, false)

        // scroll
        if (topBar.getLayoutParams() is AppBarLayout.LayoutParams) {
            // With "scroll" or "hidescroll" the bar scrolls away and comes back on any downward
            // scroll. All other modes pin it with flags 0.
            if (style?.behavior == "scroll" || style?.behavior == "hidescroll") {
                (topBar.getLayoutParams() as AppBarLayout.LayoutParams).setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                )
            } else {
                (topBar.getLayoutParams() as AppBarLayout.LayoutParams).setScrollFlags(0)
            }
        }

        // No style key turns the list spacing off.
        val isNoBanner = false
        // The refresh handling below runs only when the layout contains a SwipeRefreshLayout.
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val popup = MapSupport.findEntry(pageId)

        // only for pages that are not loading and allow refreshing
        if (popup?.state != "loading" && !isNoBanner && swipeRefreshLayout != null) {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            val barStyle = MapSupport.findStyle(page.styleId, false)
            // Only "fixed" and "showscroll" count as a fixed bar here.
            val isFixedModal = barStyle?.behavior == "fixed" || barStyle?.behavior == "showscroll"
            var isTransparentBanner = false
            var isTransparentBody = false
            var firstTransparentBanner: Component? = null
            // The banner is the block's nested block. Its components and the block's own
            // components are scanned in the same way.
            val bannerItems = nested?.components
            if (bannerItems != null) {
                for (component in bannerItems) {
                    val padding = MapSupport.findStyle(component.styleId, false)?.padding
                    // Only a padding with all four sides at 0 counts. A missing padding does not
                    // count.
                    val allZero = padding != null && padding.top == 0f && padding.bottom == 0f && padding.left == 0f && padding.right == 0f
                    if (allZero) {
                        // Only the first zero-padding component is kept, and later ones are not
                        // examined.
                        firstTransparentBanner = component
                        break
                    }
                }
            }
            // This is true when no zero-padding item exists, or when the first one found has an
            // opacity set.
            isTransparentBanner = firstTransparentBanner?.let { MapSupport.findStyle(it.styleId, false)?.opacity != null } ?: true
            var firstTransparentBody: Component? = null
            if (items != null) {
                for (component in items) {
                    val padding = MapSupport.findStyle(component.styleId, false)?.padding
                    val allZero = padding != null && padding.top == 0f && padding.bottom == 0f && padding.left == 0f && padding.right == 0f
                    if (allZero) {
                        firstTransparentBody = component
                        break
                    }
                }
            }
            // As with the banner, a body with no zero-padding component counts as transparent.
            isTransparentBody = firstTransparentBody?.let { MapSupport.findStyle(it.styleId, false)?.opacity != null } ?: true

            // For a fixed bar over a transparent banner or body, the list is pushed down by the
            // bar height. The refresh spinner then moves from that height to 200px below it.
            if (isFixedModal && (isTransparentBanner || isTransparentBody)) {
                // adjust progress view
                if (recyclerView?.findSpacing() == null) {
                    // This runs only when the list has no spacing yet, so repeated calls neither
                    // stack decorations nor reset the spinner offset.
                    val heightStyle = MapSupport.findStyle(page.styleId, false)
                    // Without a size in the style the offset is 0.
                    val topBarHeight = if (heightStyle?.height != null) resolveWidth(heightStyle, false) else 0
                    Logger3.instance.log(">>> topBarHeight: %s", topBarHeight)
                    recyclerView?.addItemDecoration(TopBarSpacing(topBarHeight))
                    swipeRefreshLayout.setProgressViewOffset(false, topBarHeight, topBarHeight + 200)
                }
            } else {
                // For a bar that is not fixed, or content that is not transparent, any spacing
                // left from an earlier call is removed.
                if (recyclerView != null) {
                    val spacing = recyclerView.findSpacing()
                    if (spacing != null) {
                        recyclerView.removeItemDecoration(spacing)
                    }
                }
                // restore behavior
                (swipeRefreshLayout.getLayoutParams() as CoordinatorLayout.LayoutParams).setBehavior(AppBarLayout.ScrollingViewBehavior())
            }
        }
        // This is the same topbar_parent frame the children were rendered into. It gets the
        // block's click handler last.
        val parent = topBar.findViewById<View>(R.id.topbar_parent) as FrameLayout
        bindContainerClick(page, parent, pageId)
        return topBar
    } else {
        // Reached only when the layout has no R.id.topbar view.
        Logger3.instance.log("topBar is null")
    }
    return null
}

/**
 * Safe method to hide view
 */
fun View.hide() {
    // If setting visibility throws, the change is posted to the main looper instead. Code 0 is
    // used for GONE, 2 for INVISIBLE and 1 for VISIBLE.
    try {
        visibility = View.GONE
    } catch (_: Exception) {
        Handler(Looper.getMainLooper()).post(VisibilityRunnable(this, 0))
    }
}
/**
 * Safe method to make view invisible
 */
fun View.makeInvisible() {
    try {
        visibility = View.INVISIBLE
    } catch (_: Exception) {
        Handler(Looper.getMainLooper()).post(VisibilityRunnable(this, 2))
    }
}

/**
 * Removes the child only when this view's parent is a FrameLayout. Otherwise nothing happens.
 */
fun View.removeFromParent(child: View?) {
    if (parent is FrameLayout) {
        (parent as FrameLayout).removeView(child)
    }
}

/**
 * Paints a style onto the view: its background or foreground, then its opacity and rotation, and
 * it turns on outline clipping. A null style resets alpha to 1 and changes nothing else.
 */
fun View.applyStyle(
    style: ComponentStyle?,
    width: Int,
    asForeground: Boolean = false,
    overlay: Boolean = false,
    noBackground: Boolean = false
) {
    // CardView and noBackground skip background changes. Drawable styles go to the foreground when
    // asForeground or overlay is set, otherwise to the background. Plain styles use their color
    // only when it is non-empty.
    if (this !is CardView && !noBackground) {
        if (style != null && hasBorderOrRadius(style)) {
            if (!asForeground && !overlay) {
                background = buildBackgroundDrawable(style, width, true)
            } else {
                foreground = buildBackgroundDrawable(style, width, true)
            }
        } else if (style != null && hasGradient(style)) {
            // The gradient runs down the laid-out box ("horizontal": across it) through the style's colour stops.
            val stops = buildGradientStops(style)
            // A vertical gradient ends at the style's layoutHeight, which layoutView stores before
            // calling this, or at width when that is null. Width 300 with no layoutHeight gives an
            // end point of (0, 300).
            val end = if (style.gradientType == "horizontal") Coordinate(width.toFloat(), 0f) else Coordinate(0f, (style.layoutHeight ?: width).toFloat())
            background = ShapeDrawable(RectShape()).apply { shaderFactory = GradientShaderFactory(null, end, GradientColors(stops.first, stops.second)) }
        } else if (style != null) {
            val color = style.color
            if (color != null && color != "") {
                setBackgroundColor(ColorUtils.parseColorOrDefault(color))
            }
        }
    }
    // Opacity is on a 0–100 scale, so 50 gives alpha 0.5. With no opacity, alpha is reset to 1.
    alpha = style?.opacity?.let { it / 100f } ?: 1f
    // Rotation is set only when the style has one, so a rotation set earlier stays otherwise.
    style?.rotation?.let { rotation = it }
    // Clipping to the outline trims drawing to the view's outline shape, such as the rounded
    // corners of a shape background.
    clipToOutline = true
}

/**
 * Computes the view's bounds from the style's padding and the given size, and installs FrameLayout
 * params with the computed margins. It then stores the size on the style and paints it. The
 * returned ComponentLayout carries the width, height and margins that callers write back onto
 * their blocks.
 */
fun View.layoutView(
    style: ComponentStyle?,
    width: Int,
    height: Int,
    wrapHeight: Boolean = false,
    spacing: Int = 0,
    wrapContent: Boolean = false,
    asForeground: Boolean = false,
    relative: Boolean = false,
    showMenu: Boolean = false,
    compact: Boolean = false,
    noBackground: Boolean = false
): ComponentLayout {
    val result = computeLayoutBounds(style?.padding, width, height, wrapHeight, spacing, showMenu, compact)
    // Width is always MATCH_PARENT. Height is MATCH_PARENT unless wrapHeight or wrapContent is
    // set.
    val layoutHeight = if (!wrapHeight && !wrapContent) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
    applyMargins(params, result.margins, relative)
    layoutParams = params
    // The computed size is stored on the style object itself, so anything else holding the same
    // style sees it.
    style?.layoutWidth = result.width
    style?.layoutHeight = result.height
    // This runs after layoutHeight has been stored, because applyStyle's vertical gradient reads
    // it. overlay is not passed, so it stays false.
    applyStyle(style, result.width, asForeground, noBackground = noBackground)
    return result
}

/**
 * Prepares the R.id.fragment_loading view. It then either binds the page's loading page or shows
 * the loading view, and returns the loading view in both cases.
 */
fun View.setupLoading(
    activity: FragmentActivity?,
    pages: Page?,
    refreshLayout: View? = null,
    parentHeight: Int? = null
): RelativeLayout {

    // The layout must contain fragment_loading, or this throws.
    val fragmentLoading = findViewById<RelativeLayout>(R.id.fragment_loading)!!

    // clear background
    val transparentBackground: Boolean? = null
    if (transparentBackground == true) {
        fragmentLoading.setBackgroundResource(0)
    }

    // fixed modal height
    if (parentHeight != null) {
        // The height changes only when parentHeight is given. The existing params object is edited
        // and assigned back, so the new height is applied.
        val parent = fragmentLoading.layoutParams
        val style = MapSupport.findStyle(pages?.styleId, false)
        // A style with modalHeight 100 makes the loading view full screen height. Otherwise it
        // uses parentHeight.
        val modalItemCount = if (style?.modalHeight == 100) Dimens.screenHeight else parentHeight
        // With modalHeight 100 and screen height 2000 the height is 2000. With any other style,
        // parentHeight 800 is used directly as 800px.
        parent.height = modalItemCount
        fragmentLoading.layoutParams = parent
    }

    // When the page has a loading page, that page is bound in place of showing the loading view.
    // parentHeight is not passed on.
    val loading = pages?.let { AppHelpers.findLoadingPage(it) }
    if (loading != null) {
        // The loading page renders into this same view's top bar, background and list, and the
        // loading view itself is not shown.
        bindPage(activity, loading, refreshLayout)
    } else {
        fragmentLoading?.show()
    }
    return fragmentLoading
}

/**
 * Binds a page into this view: the top bar, the background at full width, the body list and then a
 * posted refresh task. A null page still runs the background and list steps with null values.
 */
fun View.bindPage(activity: FragmentActivity?, page: Page?, swipeRefresh: View?, parentHeight: Int? = null) {
    if (page != null) {
        val type = page.type
        // Non-modal types and "menu:modal" get a top bar, but only when the page is not a popup.
        if ((type == null || !type.contains("modal") || type == "menu:modal") && AppHelpers.getPopupFlag(page) == false) {
            setupTopBar(page.id, page.topBar, page.inPreviewer)
        }
    }
    // 100f is the full screen width. parentHeight is passed on so a modal page can be sized as a
    // percentage of the screen.
    applyPageBackground(page, 100f, parentHeight)
    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

    if (recyclerView != null) {
        // Lets the list report its scrolls to a coordinating parent, which is how the app bar
        // scroll flags set in setupTopBar take effect.
        recyclerView.setNestedScrollingEnabled(true)

        recyclerView.bindToRecyclerView(
            activity,
            page?.id,
            page?.body,
            page?.animation,
            page?.inPreviewer,
            widthPercent = 100f
        )
    }
    if (swipeRefresh != null) {
        // post defers the task to the view's message queue, so it runs after bindPage returns.
        swipeRefresh.post(TaskRunnable(this, activity, page, swipeRefresh))
    }
}

/**
 * Safe method to show view
 */
fun View.show() {
    try {
        visibility = View.VISIBLE
    } catch (_: Exception) {
        Handler(Looper.getMainLooper()).post(VisibilityRunnable(this, 1))
    }
}
