/*
 * Turns a Block into Android views. layoutContainer resolves the block's width and height from its
 * style, writes them into the parent's layout params, and then fills the parent through
 * renderSubContainers and renderContainer. renderContainer picks a RecyclerView carousel, a
 * ViewPager2 slider with dots and auto-scroll, a tab host, or a plain component pass through
 * renderComponents. renderComponents handles shadows, audio-input frames and stateful sets, and it
 * records entries in shared maps on BravoApp and FormInputs. The order of calls matters because
 * Block fields such as width, height, maxHeight and horizontal are written in one step and read in
 * a later one.
 */
package app.preview.render

import app.map.util.MapSupport
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.deeplink.AppPrefs
import app.deeplink.FormInputs
import app.events.LoadTabsEvent
import app.fragments.TabsFragment
import app.item.ComponentHolder
import app.map.util.getAsset
import app.model.ComponentSpec
import app.model.FormElement
import app.model.TabEntry
import app.model.TabHost
import app.page.Component
import app.page.ActionDetails
import app.page.Block
import app.page.ComponentStyle
import app.preview.render.LayoutMarginsHelper.applyMargins
import app.salto.playMatchingAnimation
import app.support3.MultiHandler
import app.transformer.CrossfadePageTransformer
import app.transformer.CubePageTransformer
import app.transformer.HorizontalPageTransformer
import app.transformer.PagerPageTransformer
import app.transformer.ParallaxPageTransformer
import app.transformer.RotatePageTransformer
import app.transformer.ZoomPageTransformer
import app.util.buildContainerMetrics
import app.util.resolveHeight
import app.util.resolveScaledWidth
import app.util2.computeLayoutBounds
import app.util2.containsExact
import app.util2.findActionEntry
import app.util2.isFullscreen
import app.util2.scaleInsets
import app.view.ShadowView
import color.ColorUtils
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.customViews.DotIndicator
import data.DataUtils
import design.vitaminak.myfirst150wordslite.R
import logging.Logger3
import kotlin.jvm.internal.Ref

/**
 * Binds each nested component of the block through bindComponent. The page id is passed as null
 * here, and the two trailing flags are true and false. The offset is the text overflow that
 * layoutContainer measured, and it is forwarded unchanged.
 */
fun renderSubContainers(
    block: Block,
    context: Context?,
    containerParent: FrameLayout,
    preview: Boolean?,
    offset: Int = 0,
    stacked: Boolean = false
) {
    // Slider sub-components go into the background frame behind the pager; every other type
    // renders into the container itself. If a slider has no background frame, nothing is bound.
    val layout: FrameLayout? =
        if (hasContainerType(block, "container:slider")) {
            containerParent.findViewById<FrameLayout>(R.id.container_viewpager_background)
        } else {
            containerParent
        }
    // When the block has no nested section or no nested components, nothing is bound and the
    // container stays as it was.
    val components = block.nested?.components
    if (components != null) {
        for (component in components) {
            // The stacked flag is written to every component before the layout check. A slider
            // without a background frame therefore still has its components' flags changed, even
            // though nothing is bound.
            component.stacked = stacked
            if (layout != null) {
                bindComponent(component, block, context, null, layout, preview, offset, true, false)
            }
        }
    }
}

/**
 * Each branch looks up its target view by resource id inside containerParent and does nothing when
 * that view is missing. The parent must therefore come from a layout that holds the carousel,
 * pager, dot-indicator or tab-controls ids that the block's type needs. Only a block that is
 * neither a carousel, a slider nor tabs falls through to renderComponents.
 */
fun renderContainer(
    block: Block,
    activity: FragmentActivity?,
    context: Context?,
    pageId: String?,
    containerParent: FrameLayout,
    preview: Boolean?,
    offset: Int = 0,
    stacked: Boolean = false
) {
    // The carousel check runs first, so a "horizontal" transition with children always becomes a
    // RecyclerView carousel rather than a pager.
    val isCarousel = isHorizontalSlider(block)
    val details = block.details
    val styleId = block.styleId
    if (isCarousel) {
        // The lookup is nullable, so a parent without a carousel view skips auto-scroll, binding
        // and background together.
        val view = containerParent.findViewById<RecyclerView?>(R.id.container_carousel)
        if (view != null) {
            val autoScroll = details?.autoScroll == true
            if (autoScroll) {
                val delay = details?.delay
                val autoPlay = isAutoPlayEnabled(block)
                // Each render creates a fresh counter and handler. The task is posted with no
                // delay and receives delayMillis to use itself, so the first run happens on the
                // next main-looper pass.
                val counter = Ref.IntRef()
                val handler = Handler(Looper.getMainLooper())
                // The delay is in seconds and is turned into milliseconds; a missing delay means
                // 5000 ms. For example, a delay of 3 gives 3000L.
                val delayMillis: Long = delay?.times(1000)?.toLong() ?: 5000L
                handler.post(CountingScrollTask(view, counter, autoPlay, handler, delayMillis))
            }
            // The scale comes from computeScale, which always returns 1.0f, so carousel items are
            // bound at unit scale.
            val scale = computeScale(block, pageId)
            val blocks = block.blocks
            // The child blocks go to the binder as they are. A null blocks list is passed through
            // rather than replaced by an empty one, and isHorizontalSlider has already marked
            // these blocks horizontal.
            RecyclerBinder.bindItems(
                view,
                activity,
                pageId,
                blocks,
                null,
                null,
                true,
                false,
                scale
            )
            // The style is looked up with preview false whatever the preview argument was. Its
            // background colour is applied only when the style record holds one.
            val style = MapSupport.findStyle(styleId, false)
            val backgroundColor = style?.backgroundColor
            if (backgroundColor != null) {
                view.setBackgroundColor(ColorUtils.parseColorOrDefault(backgroundColor))
            }

        }
    } else {
        val isSlider = hasContainerType(block, "container:slider")
        val blocks = block.blocks
        if (isSlider) {
            // Without a ViewPager2 in the parent, the whole slider branch is skipped: no adapter,
            // no dots, no auto-scroll and no background.
            val pager = containerParent.findViewById<ViewPager2?>(R.id.container_viewpager)
            if (pager != null) {
                val list =
                    if (blocks != null) {
                        // map is used only for its side effect. It caps every page's maxHeight at
                        // the slider's height, and layoutContainer then uses that value in place
                        // of the page's style height.
                        blocks.map { it.maxHeight = block.height }
                        // The same list object is returned after its pages have been changed, so
                        // the adapter sees pages whose maxHeight equals the slider's resolved
                        // height.
                        blocks
                    } else {
                        null
                    }
                val autoPlayItems = isAutoPlayEnabled(block)
                val scale = computeScale(block, pageId)
                // The adapter is created before the transformer and dots are set up, because the
                // dot condition below reads adapter.itemCount.
                val adapter = AdapterWrapper(activity, pageId, list, null, autoPlayItems, scale)
                pager.adapter = adapter
                // An unrecognised or missing transitionType yields null, and the pager then keeps
                // whatever transformer it already has.
                val transformer: ViewPager2.PageTransformer? =
                    when (details?.transitionType) {
                        "crossfade" -> CrossfadePageTransformer()
                        "horizontal" -> HorizontalPageTransformer()
                        "parallax" -> ParallaxPageTransformer()
                        "pager" -> PagerPageTransformer()
                        "zoom" -> ZoomPageTransformer()
                        "cube" -> CubePageTransformer()
                        "rotate" -> RotatePageTransformer()
                        else -> null
                    }
                if (transformer != null) {
                    pager.setPageTransformer(transformer)
                }
                val dotColor = details?.dotColor
                val activeDotColor = details?.activeDotColor
                // Dots appear only when a dot colour is set and there is more than one page.
                if (dotColor != null && adapter.itemCount > 1 && blocks != null && blocks.size > 1) {
                    // The force unwrap throws when a slider layout has a dot colour and several
                    // pages but no indicator view.
                    val indicator = containerParent.findViewById<DotIndicator>(R.id.container_viewpager_dotindicator)!!
                    showView(indicator)
                    val size = blocks.size
                    val dotColorValue = ColorUtils.parseColorOrDefault(dotColor)
                    // A missing active colour is passed on as null rather than falling back to the
                    // plain dot colour.
                    val activeDotColorValue = if (activeDotColor != null) ColorUtils.parseColorOrDefault(activeDotColor) else null
                    indicator.viewPager = pager
                    indicator.dotCount = size
                    indicator.dotColor = dotColorValue
                    indicator.activeDotColor = activeDotColorValue
                    if (pager.adapter != null) {
                        // Resetting selectedIndex to -1 makes the onPageSelected call below treat
                        // the current page as a change, so the active dot is always repainted.
                        indicator.selectedIndex = -1
                        indicator.removeAllViews()
                        // Here dotCount equals the number of pages, which the outer check has
                        // already made greater than one, so this test always passes.
                        if (indicator.dotCount > 0) {
                            val dotPager = indicator.viewPager
                            // The current page is wrapped onto the dot count. For example, page 7
                            // with 3 dots selects dot 1.
                            val selectedDot = if (dotPager != null) dotPager.currentItem % indicator.dotCount else 0
                            val orientation = indicator.orientation
                            val dotCount = indicator.dotCount
                            // drawDot is called once for each index from 0 upward. The selected
                            // index uses selectedDotSize and selectedDotMargin, and every other
                            // index uses dotSize and dotMargin; both colours are passed each time.
                            for (dot in 0..<dotCount) {
                                if (selectedDot == dot) {
                                    indicator.drawDot(
                                        orientation,
                                        indicator.selectedDotSize,
                                        indicator.dotColor,
                                        indicator.activeDotColor,
                                        indicator.selectedDotMargin
                                    )
                                } else {
                                    indicator.drawDot(
                                        orientation,
                                        indicator.dotSize,
                                        indicator.dotColor,
                                        indicator.activeDotColor,
                                        indicator.dotMargin
                                    )
                                }
                            }
                        }
                        val indicatorPager = indicator.viewPager
                        val pageChangeCallback = indicator.pageChangeCallback
                        if (indicatorPager != null) {
                            // The callback is unregistered before it is registered, so rendering
                            // the same pager again does not deliver each page change twice.
                            indicatorPager.unregisterOnPageChangeCallback(pageChangeCallback)
                        }
                        indicator.viewPager?.registerOnPageChangeCallback(pageChangeCallback)
                        val currentPager = indicator.viewPager
                        // The current page is wrapped onto the page count. A fresh pager at item 0
                        // gives dot 0, and calling onPageSelected directly makes the indicator
                        // match the pager before any swipe happens.
                        val currentDot = if (currentPager != null) currentPager.currentItem % size else 0
                        pageChangeCallback.onPageSelected(currentDot)
                    }
                }
                // Unlike the carousel branch, which starts auto-scroll whatever the item count,
                // the slider also needs at least two child blocks.
                val autoScroll = details?.autoScroll == true
                // Auto-scroll needs autoScroll to be exactly true and at least two pages.
                if (autoScroll && blocks != null && blocks.size > 1) {
                    val delay = details?.delay
                    val autoPlay = isAutoPlayEnabled(block)
                    val counter = Ref.IntRef()
                    val handler = Handler(Looper.getMainLooper())
                    // The delay is converted from seconds to milliseconds the same way as the
                    // carousel: 4 becomes 4000L, and null becomes 5000L.
                    val delayMillis: Long = delay?.times(1000)?.toLong() ?: 5000L
                    // AutoScrollTask receives both the adapter and the pager, along with the
                    // shared counter, the autoPlay flag and the handler it was posted on.
                    handler.post(AutoScrollTask(adapter, counter, autoPlay, pager, handler, delayMillis))
                }
                // The background is applied to the pager view itself, not to the background frame
                // behind it that renderSubContainers fills.
                val style = MapSupport.findStyle(styleId, false)
                val backgroundColor = style?.backgroundColor
                if (backgroundColor != null) {
                    pager.setBackgroundColor(ColorUtils.parseColorOrDefault(backgroundColor))
                }
            }
        } else if (hasContainerType(block, "container:tabs")) {
            // A tabs block whose parent lacks the tab-controls frame renders nothing, and no load
            // event is sent.
            val tabsControls = containerParent.findViewById<FrameLayout?>(R.id.frame_tabs_controls)
            if (tabsControls != null) {
                // the tab pages under the controls start at the tab container's height
                (tabsControls.parent as ViewGroup).getChildAt(1).layoutParams.height = block.height
                // Only the first "container:tabs-controls" child is laid out, at scale 100. After
                // that the current activity is notified to load the tabs, and it must be a
                // BravoActivity.
                val controlsBlock: Block? =
                    blocks?.firstOrNull({ f: Block -> f.type == "container:tabs-controls" })
                // When no child has type "container:tabs-controls", the controls stay empty and
                // the activity is never asked to load tabs.
                if (controlsBlock != null) {
                    layoutContainer(
                        controlsBlock,
                        activity,
                        context,
                        pageId,
                        tabsControls,
                        preview,
                        100.0f
                    )
                    // The event is sent only while BravoApp holds a current activity reference
                    // whose get() returns a non-null Activity.
                    val activityRef = BravoApp.currentActivity
                    if (activityRef != null) {
                        val currentActivity = activityRef.get() as Activity?
                        if (currentActivity != null) {
                            (currentActivity as BravoActivity).onLoadTabsEvent(
                                LoadTabsEvent(
                                    controlsBlock,
                                    containerParent,
                                    pageId
                                )
                            )
                        }
                    }
                }
            }
        } else {
            // A plain container forwards the text overflow offset and the stacked flag unchanged
            // to the component pass.
            renderComponents(block, context, pageId, containerParent, preview, offset, stacked)
        }
    }
}

/**
 * Components are handled in list order, and their views are added to containerParent in that same
 * order, so later components draw above earlier ones. A shadow view is added just before its
 * component's own view, and this pass writes blockId, type, details, mode and view back into the
 * component objects.
 */
fun renderComponents(
    block: Block,
    context: Context?,
    pageId: String?,
    containerParent: FrameLayout,
    preview: Boolean?,
    offset: Int,
    stacked: Boolean
) {
    val components = block.components
    if (components == null) {
        return // Exit early if components is null
    }
    val iter = components.iterator()
    while (iter.hasNext()) {
        val component = iter.next()
        // Components tagged ignore:android, or with a disabled listener, are skipped entirely.
        // They do not even get a blockId.
        if (hasTag(component, "ignore:android") || isDisabled(component.requires)) {
            continue
        }
        val styleId = component.styleId
        // This lookup honours the preview argument. The padding lookups in the audio and
        // stateful-set branches below always use preview false.
        val style = MapSupport.findStyle(styleId, preview)
        // The component type is read here, before the SVG rewrite below, so this shadow step
        // compares against the original type.
        if (style?.shadow != null) {
            val width = block.width
            val height = block.height
            val type = component.type
            // Text and SVG components are excluded from the drawn shadow. Every other component
            // with a shape gets a ShadowView added before it, so the shadow is underneath.
            if (type != "component:text" && type != "component:svg") {
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The metrics are built from the block's resolved width and height together with
                // the stacked argument. They supply the margins, stroke width, corner radius and
                // shadow values used below.
                val metrics = buildContainerMetrics(style, width, height, stacked)
                applyMargins(params, metrics.margins, false)

                val shadowView = ShadowView(context)
                // The fill colour is transparent, so only the
                // shadow layer shows behind the component.
                shadowView.paint = Paint(Paint.ANTI_ALIAS_FLAG)
                shadowView.paint.color = Color.TRANSPARENT
                val strokeWidth = metrics.strokeWidth
                // Paint.setShadowLayer removes the shadow when the radius is 0, so a zero stroke
                // width becomes 0.001 to keep the shadow drawn. The same value also insets the
                // rectangle below.
                val inset = if (strokeWidth == 0.0f) 0.001f else strokeWidth
                shadowView.path = Path()

                // The rectangle is inset by the stroke width on every side. For example, a 200x100
                // box with stroke 2 gives a rect from (2,2) to (198,98).
                val right = metrics.width - inset
                val bottom = metrics.height - inset
                val rect = RectF(inset, inset, right, bottom)
                // The rounded rectangle uses the metrics' corner radius in both directions and is
                // drawn clockwise.
                shadowView.path.addRoundRect(rect, metrics.cornerRadius, Path.Direction.CW)


                val shadowDy = metrics.shadowDy
                // A negative vertical offset is clamped to 0, so the shadow never rises above the
                // shape.
                val shadowOffsetY = if (shadowDy < 0.0f) 0.0f else shadowDy
                // The blur radius passed to setShadowLayer is the same inset value. A stroke of 4
                // therefore gives a blur of 4 with the style's horizontal offset, while a zero
                // stroke gives a blur of 0.001.
                shadowView.paint.setShadowLayer(inset, metrics.shadowDx, shadowOffsetY, metrics.shadowColor)
                // Shadow layers on shapes are only drawn by hardware acceleration from API 28, so
                // API 27 and older fall back to a software layer for this view.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                    shadowView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }

                shadowView.setLayoutParams(params)
                // Only the style's rotation is copied to the shadow view. The component view built
                // later takes its own rotation elsewhere, if it has one.
                val rotation = style.rotation
                if (rotation != null) {
                    shadowView.rotation = rotation
                }
                containerParent.addView(shadowView)
            }
            // An SVG with a shape gets no shadow. Instead it becomes a web-view SVG whose details
            // carry the path of the layer found by fontKey.
            if (type == "component:svg") {
                // The type rewrite persists on the component object. On a later render this branch
                // no longer matches, and dispatch below sends the component to bindComponent's
                // default handling.
                component.type = "component:svg-web-view"
                val asset = getAsset(component.assetId, preview)
                val assetPath = asset?.path
                // The component's previous details are replaced entirely by a new ActionDetails
                // holding only the asset path. The path is null when the asset or its path is
                // missing.
                component.details = ActionDetails(assetPath)
            }
        }
        // blockId is set before dispatch so that every renderer below can read it.
        component.blockId = block.id
        // The type is read again here, so a component rewritten just above is dispatched under its
        // new type.
        val type = component.type
        when (type) {
            "component:input-audio" -> {
                val width = block.width
                val height = block.height
                // The force unwrap throws when the context is null, so audio inputs need a real
                // context.
                val frame = FrameLayout(context!!)
                val paddingStyle = MapSupport.findStyle(styleId, false)
                val padding = paddingStyle?.padding
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Only the margins of the computed bounds are used. The frame itself fills the
                // parent, so its size comes from those margins inside the container.
                val bounds = computeLayoutBounds(padding, width, height, false, 0, false)
                applyMargins(params, bounds.margins, false)
                frame.setLayoutParams(params)
                frame.setBackgroundColor(Color.TRANSPARENT)
                containerParent.addView(frame)
                val children = component.components
                if (children != null) {
                    val childIter = children.iterator()
                    while (childIter.hasNext()) {
                        val child = childIter.next()
                        // The child's compoundId is set to the parent id before binding and read
                        // back afterwards. A parent with a null id therefore makes every child
                        // take the logging path below.
                        child.compoundId = component.id
                        val value = component.value
                        // Every child receives the parent component's value and the frame as its
                        // parent view, together with the shared bounds and the flag true.
                        bindNestedComponent(
                            child,
                            context,
                            block.id,
                            bounds,
                            frame,
                            pageId,
                            true,
                            value
                        )
                        val compoundId = child.compoundId
                        val childId = child.id
                        if (compoundId != null) {
                            // A child whose compound text is null is not registered as a form
                            // element, and no log line is written for it.
                            val text = compoundText(child)
                            if (text != null) {
                                // For children whose compound text mentions playRecordedFile, the
                                // action data type is rewritten and the action:play tag is
                                // dropped.
                                if (text.contains("playRecordedFile", false)) {
                                    val action = child.action
                                    if (action != null) {
                                        val actionData = action.data
                                        if (actionData != null) {
                                            actionData.type = "playRecordedFile"
                                        }
                                    }
                                    child.tags?.remove("action:play")
                                }
                                val map = BravoApp.formElements
                                // Form elements are grouped by compound id, with at most one entry
                                // per child id. An existing entry only has its view refreshed. A
                                // child without a view gets a placeholder View.
                                map.getOrPut(compoundId) { ArrayList<FormElement>() }
                                val iterable = map.get(compoundId)
                                val element =
                                    iterable?.firstOrNull({ f: FormElement -> f.key == childId })
                                if (element == null) {
                                    val list = map.get(compoundId)
                                    if (list != null) {
                                        // A child without an id is stored under the empty key.
                                        val key = if (childId != null) childId else ""
                                        val childBlockId = child.blockId ?: ""
                                        // child.view is read after bindNestedComponent has run.
                                        // The placeholder View is created from the frame's context
                                        // and is never attached to the hierarchy here.
                                        val view = child.view ?: View(frame.context)
                                        list.add(FormElement(view, key, childBlockId, text))
                                    }
                                } else {
                                    val view = child.view ?: View(frame.context)
                                    element.view = view
                                }
                            }
                        } else {
                            // Only the child id is logged, and it appears in the message as "null"
                            // when it is missing.
                            Logger3.instance.log(
                                "component.compoundId is null: %s",
                                *arrayOf<Any?>(childId)
                            )
                        }
                    }
                }
                // The audio component is registered with its wrapper frame as the view, after all
                // children are bound.
                registerComponent(component, frame, pageId)
            }

            "component:stateful-set", "component:input-stateful-set" -> {
                val width = block.width
                val height = block.height
                // prepareStatefulSet runs before the bounds are computed and before the spec below
                // captures the component's fields.
                prepareStatefulSet(component)
                val paddingStyle = MapSupport.findStyle(styleId, false)
                val bounds = computeLayoutBounds(
                    paddingStyle?.padding,
                    width,
                    height,
                    false,
                    0,
                    component.stacked
                )
                val layout = FrameLayout(context!!)
                val boundsWidth = bounds.width
                val boundsHeight = bounds.height
                // Unlike the audio frame, which fills the parent, this frame takes the explicit
                // bounds size. Those bounds also respect the component's own stacked flag.
                var params = FrameLayout.LayoutParams(boundsWidth, boundsHeight)
                applyMargins(params, bounds.margins, false)
                containerParent.addView(layout, params)
                val childBlockId = component.blockId
                val details = component.details
                val tags = component.tags
                val id = component.id
                val name = component.name
                val action = component.action
                val href = component.href
                val componentStyleId = component.styleId
                val requires = component.requires
                // The spec collects the component's fields as they are at this point and is later
                // handed to the touch handler.
                val spec = ComponentSpec(pageId, childBlockId, name, action, href, tags, id, componentStyleId, requires, details)

                // When states is null, the branch ends here: the component is not registered, gets
                // no overlay, and has no touch handler.
                val states = component.states
                if (states != null) {
                    // All three state layers are drawn into the same frame in this order, so later
                    // layers stack above earlier ones.
                    var defaultState = states.defaultState
                    if (defaultState != null) {
                        bindLayer(defaultState, context, block, bounds, layout, pageId)
                    }
                    var activeState = states.activeState
                    if (activeState != null) {
                        bindLayer(activeState, context, block, bounds, layout, pageId)
                    }
                    var secondaryState = states.secondaryState
                    if (secondaryState != null) {
                        bindLayer(secondaryState, context, block, bounds, layout, pageId)
                    }

                    // State is chosen in this order: the debug tag, then the notifications tag,
                    // then an explicit state, then matching the payload against the active state's
                    // payload.
                    val debugToggle = hasTag(component, "dev:enable-debug")
                    val notificationsToggle = hasTag(component, "enablenotifications")
                    if (debugToggle) {
                        // The debug path depends on two preferences: the enabled boolean and the
                        // expiry timestamp in milliseconds.
                        if (AppPrefs.getBoolean("troubleshooting_enabled")) {
                            // A missing expiry reads as 0, so an enabled flag without an expiry
                            // always counts as past. In that case the component is handed off
                            // instead of being activated here.
                            if (System.currentTimeMillis() > AppPrefs.prefs.getLong(
                                    "troubleshooting_enabled_UNTIL",
                                    0L
                                )
                            ) {
                                // In this case the component is neither activated nor deactivated
                                // here. Only requestDebugStream is called, with 0L and a
                                // MultiHandler wrapping the component.
                                app.preview.util.AppSupport.requestDebugStream(0L, MultiHandler(component, 6))
                            } else {
                                activateComponent(component)
                            }
                        } else {
                            deactivateComponent(component)
                        }
                    } else if (notificationsToggle) {
                        // The notifications flag is a global on BravoApp, so every such toggle on
                        // the page shows the same state.
                        if (BravoApp.notificationsEnabled) {
                            activateComponent(component)
                        } else {
                            deactivateComponent(component)
                        }
                    } else {
                        val state = component.state
                        if (state != null) {
                            // A state is applied only until the user taps the component; after
                            // that the mode is left untouched. Any state value other than
                            // "active" or "default" falls back to "default".
                            if (!component.pressed) {
                                // The raw state string is stored first and then corrected. A state
                                // of "off", for example, ends as mode "default" and a deactivated
                                // component.
                                component.mode = state
                                if (state == "active") {
                                    activateComponent(component)
                                } else if (state == "default") {
                                    deactivateComponent(component)
                                } else {
                                    component.mode = "default"
                                    deactivateComponent(component)
                                }
                            }
                        } else {
                            val value = component.value
                            // When neither a state nor a value is present, or the component has
                            // been pressed, mode is left unset here and is filled in before the
                            // touch handler is attached.
                            if (value != null && !component.pressed) {
                                // The component starts active only when its payload equals the
                                // active-state layer's payload.
                                if (activeState?.value == value) {
                                    component.mode = "active"
                                    activateComponent(component)
                                } else {
                                    component.mode = "default"
                                    deactivateComponent(component)
                                }
                            }
                        }
                    }
                    // Registration happens with a null view, before the clickable overlay exists;
                    // the overlay is assigned to component.view afterwards.
                    registerComponent(component, null, pageId)
                    if (isListBound(component)) {
                        val listDetails = component.details
                        // Components with no details key all share the "" group in the
                        // single-selection map.
                        val groupKey: String = listDetails?.key ?: ""
                        val holder = ComponentHolder(component)
                        val singleGroups = FormInputs.singleSelection
                        val list = singleGroups.getOrPut(groupKey) { ArrayList<ComponentHolder>() }
                        val size = list.size
                        // The holder replaces an earlier one with the same action id, or is
                        // appended otherwise. Rendering again therefore never duplicates an entry
                        // within a group. A null details key groups under "".
                        var index = 0
                        // The linear scan compares each holder's component id with the new one. A
                        // group of size 0 skips straight to the append.
                        while (true) {
                            if (index >= size) {
                                list.add(holder)
                                break
                            } else {
                                // A component whose id is null matches any existing holder whose
                                // id is also null, so such components replace one another.
                                val existing: Component = list.get(index).action
                                val added: Component = holder.action
                                if (existing.id == added.id) {
                                    list[index] = holder
                                    break
                                }
                            }
                            index++
                        }

                    }
                    val selectionDetails = component.details
                    if (selectionDetails != null) {
                        val selectionKey = selectionDetails.key
                        // Multiple-selection registration requires a non-blank key. Replacement
                        // works by action id, as in the single-selection group.
                        if (selectionKey != null && !selectionKey.isBlank()) {
                            val modeDetails = component.details
                            if (modeDetails?.selectionMode == "multiple") {
                                val keyDetails = component.details
                                val groupKey: String = keyDetails?.key ?: ""
                                val holder = ComponentHolder(component)
                                val multipleGroups = FormInputs.multipleSelection
                                val list = multipleGroups.getOrPut(groupKey) { ArrayList<ComponentHolder>() }
                                val size = list.size
                                var index = 0
                                while (true) {
                                    if (index >= size) {
                                        list.add(holder)
                                        break
                                    } else {
                                        val existing: Component = list.get(index).action
                                        val added: Component = holder.action
                                        if (existing.id == added.id) {
                                            list[index] = holder
                                            break
                                        }
                                    }
                                    index++
                                }
                            }
                        }
                    }

                    // This transparent, clickable overlay is added after the state layers, so it
                    // sits on top and receives every touch. It also becomes the component's view.
                    val view = View(layout.context)
                    view.setClickable(true)
                    // The -1 values are MATCH_PARENT for width and height, so the overlay covers
                    // the whole stateful-set frame.
                    layout.addView(
                        view, ViewGroup.LayoutParams(
                            -1,
                            -1
                        )
                    )
                    // This overwrites any view set earlier, so later readers of component.view get
                    // the overlay rather than a state layer.
                    component.view = view
                    val containerBlockId: String? = component.blockId
                    // This ensures the touch handler always sees a mode, even when no state rule
                    // above set one.
                    if (component.mode == null) {
                        component.mode = "default"
                    }
                    // These shared holders let the touch handler carry points between separate
                    // touch events.
                    val downPoint = Ref.FloatRef()
                    val downPointY = Ref.FloatRef()
                    view.setOnTouchListener(
                        TouchActionHandler(
                            component,
                            downPoint,
                            downPointY,
                            debugToggle,
                            block,
                            pageId ?: "",
                            containerBlockId ?: "",
                            spec
                        )
                    )
                }
            }

            else -> {
                // Default components go to bindComponent with the real page id and the eighth flag
                // false. The last flag is true only for a block whose type equals "layer:default",
                // ignoring case.
                val blockType = block.type
                bindComponent(
                    component,
                    block,
                    context,
                    pageId,
                    containerParent,
                    preview,
                    offset,
                    false,
                    blockType?.equals("layer:default", ignoreCase = true) == true
                )
            }
        }
    }
}

/**
 * This is the entry point for one block. It writes the resolved size into block.width and
 * block.height, fits the parent's layout params to that size according to the params class, and
 * then renders sub-containers, content and the click handler. preview defaults to false, scale to
 * 100, and resetPrimary to true.
 */
fun layoutContainer(
    block: Block,
    activity: FragmentActivity?,
    context: Context?,
    pageId: String?,
    containerParent: FrameLayout,
    preview: Boolean? = false,
    scale: Float = 100.0f,
    resetPrimary: Boolean = true
) {
    val style = MapSupport.findStyle(block.styleId, preview)
    // Without a style record the width is 0, which the LinearLayout and RecyclerView branches
    // below then apply as a zero-width view.
    block.width = if (style != null) resolveScaledWidth(style, scale) else 0
    val maxHeight = block.maxHeight
    // A maxHeight set by a slider parent wins over the style height. Without a style record or
    // maxHeight, the height is 0.
    block.height = if (maxHeight != null) maxHeight
    else (if (style != null) {
        val tags = block.tags
        resolveHeight(
            style,
            if (tags != null) tags.isFullscreen() else false,
            scale
        )
    } else null) ?: 0
    // When the parent has no layout params, or params of any other class, no branch matches. The
    // resolved size is then stored only on the block.
    val layoutParams = containerParent.getLayoutParams()
    // For a gradient style, the text overflow beyond its box is added to the container height. It
    // is also passed down as the offset argument to child rendering.
    val textOverflow = if (style != null && hasGradient(style)) {
        // The measurement uses the width and height just resolved, so it must come after both
        // assignments.
        measureTextHeight(block, context, pageId, block.width, block.height)
    } else {
        0
    }
    if (layoutParams is LinearLayout.LayoutParams) {
        // A zero weight stops a LinearLayout parent from stretching the container beyond its
        // resolved size.
        layoutParams.weight = 0.0f
        layoutParams.width = block.width
        // A tab container wraps its content (-2) instead of using the resolved height.
        layoutParams.height = if (hasContainerType(block, "container:tabs")) {
            -2
        } else {
            // For example, a resolved height of 400 with 30 px of overflow gives a container 430
            // px tall.
            block.height + textOverflow
        }

        // Margins are scaled against the container width that was just set.
        val margins = scaleInsets(style?.margins, layoutParams.width)

        // Each missing inset becomes 0, and present insets are truncated by toInt, so 12.7 becomes
        // 12.
        val left = margins.left?.toInt() ?: 0
        val top = margins.top?.toInt() ?: 0
        val right = margins.right?.toInt() ?: 0
        val bottom = margins.bottom?.toInt() ?: 0
        layoutParams.setMargins(left, top, right, bottom)

    } else if (layoutParams is RecyclerView.LayoutParams && block.horizontal == true) {
        val params = layoutParams as RecyclerView.LayoutParams
        params.width = block.width
        // Carousel items use the plain resolved height, without the text overflow that the
        // LinearLayout branch adds.
        params.height = block.height
        val insetMetrics = scaleInsets(style?.margins, block.width)

        val left = insetMetrics.left?.toInt() ?: 0
        val top = insetMetrics.top?.toInt() ?: 0
        val right = insetMetrics.right?.toInt() ?: 0
        val bottom = insetMetrics.bottom?.toInt() ?: 0

        params.setMargins(left, top, right, bottom)

    } else if (layoutParams is FrameLayout.LayoutParams) {
        val params = layoutParams as FrameLayout.LayoutParams
        // Plain frame children fill their parent, and margins are scaled against -1.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        val frameMargins = scaleInsets(style?.margins, -1)

        applyMargins(params, frameMargins, false)
    }
    // Sub-containers are bound before the container's own content, so they sit beneath it, and the
    // click handler is attached last.
    registerContainerKey(block)
    // Both render steps always receive stacked false, whatever flag the components carried before.
    renderSubContainers(block, context, containerParent, preview, textOverflow, stacked = false)
    renderContainer(block, activity, context, pageId, containerParent, preview, textOverflow, stacked = false)
    // The click handler is attached after rendering. Because bindContainerClick may overwrite
    // tapTarget with fallbackTarget, rendering the same block again can change which target is
    // tested first.
    bindContainerClick(block, containerParent, pageId)
    val blockId = block.id
    // The result is null when the block has no id, which counts as not primary.
    val isPrimary: Boolean? = (if (blockId != null) blockId == MapSupport.getPrimaryItem()?.id else null)
    // This runs only when the primary item itself is laid out with resetPrimary. It resets every stateful
    // component of that item, then plays the animation for the first flagged page that is not
    // "page:swipe", or for null if there is none.
    if (isPrimary == true && resetPrimary) {
        val primary = MapSupport.getPrimaryItem()
        if (primary != null) {
            val components = primary.components
            if (components != null) {
                for (component in components) {
                    // Only components that carry states are deactivated; all other components of
                    // the primary item are left as they are.
                    if (component.states != null) {
                        deactivateComponent(component)
                    }
                }
            }
        }

        var startPageId: String? = null
        val appConfig = BravoApp.appConfig
        if (appConfig != null) {
            val appData = appConfig.appData
            if (appData != null) {
                val pageList = appData.pageList
                if (pageList != null) {
                    val pages = pageList.pages
                    if (pages != null) {
                        // The first page that has start set to true and a type other than
                        // "page:swipe" is chosen. Pages whose start is null or false are skipped.
                        val startPage = pages.firstOrNull { f ->
                            f.start == true && f.type != "page:swipe"
                        }
                        if (startPage != null) {
                            startPageId = startPage.id
                        }
                    }
                }
            }
        }

        // Nothing is played when no page qualifies, or when any link from appConfig to pages is
        // null.
        startPageId?.let { playMatchingAnimation(it) }
    }
}

/**
 * The result is computed only from the two constants, so it is always 1.0f. renderContainer passes
 * this value to the carousel binder and to the slider adapter.
 */
fun computeScale(block: Block, pageId: String?): Float {
    // Styles carry no scale, so the page scale is 100 and the block scale 1.
    val pageScale = 100.0f
    val blockScale = 1.0f
    // The page scale (default 100) is multiplied by the block scale (default 1) and divided by
    // 100. With both defaults the result is 1.0; a page at 120 with a block at 0.5 gives 0.6.
    return pageScale * blockScale / 100.0f
}

/**
 * The value comes from the first play component's action data details value, converted with
 * toString. The result is null when the action, data, details or value is missing, even if a later
 * component would have one.
 */
fun findPlayFile(block: Block): String? {
    val components = block.components
    if (components == null) return null

    // Only the first component with a play action is used.
    val component = components.find { hasActionType(it, "play") }
    if (component != null) {
        val action = component.action
        if (action != null) {
            return action.data?.details?.value?.toString()
        }
    }
    return null
}

/**
 * The first component whose tags containsExact the tag is returned. A null tag, a component
 * without tags, or a block without components gives null.
 */
fun findComponentByTag(block: Block, tag: String?): Component? {
    val components = block.components ?: return null
    return components.find {
        val tags = it.tags
        tags != null && tag != null && tags.containsExact(tag)
    }
}


fun measureTextHeight(
    block: Block,
    context: Context?,
    pageId: String?,
    width: Int,
    height: Int
): Int {
    // Only the first component with a gradient style is measured. The result is how far its
    // laid-out text exceeds its box height, and 0 when it fits or when no such component exists.
    val components = block.components ?: return 0

    for (component in components) {
        val style = MapSupport.findStyle(component.styleId, false)

        if (style != null && hasGradient(style)) {
            // The bounds come from the gradient component's own padding within the container size.
            // The text wraps at bounds.width and is compared against bounds.height.
            val bounds = computeLayoutBounds(style.padding, width, height, false, 0, false)

            val textView = TextView(context)
            // applyTextStyle configures the TextView so that its paint carries the component's
            // font settings; that paint is reused for the StaticLayout below.
            applyTextStyle(textView, component, null, style, width, height, 0)

            // The context must be a BravoActivity or a ContextWrapper whose base context is one;
            // otherwise the cast throws.
            val display: Display = if (context is BravoActivity) {
                context.windowManager.defaultDisplay
            } else {
                (context as ContextWrapper).baseContext.let {
                    (it as BravoActivity).windowManager.defaultDisplay
                }
            }

            val size = Point()
            display.getSize(size)
            // The TextView is measured with the display's pixel size as the measure arguments
            // before its paint is read.
            textView.measure(size.x, size.y)

            // The paint is the TextView's own object, with anti-aliasing switched on in place
            // rather than on a copy.
            val paint = textView.paint.apply {
                isAntiAlias = true
            }

            // A style without a font size uses 16 before MapSupport scales it for the page.
            val baseFontSize = style.fontSize ?: 16.0f
            val fontSize = MapSupport.getScaledFontSize(pageId, baseFontSize)

            var lineSpacing = 0.0f
            val lineHeight = style.lineHeight

            // Line spacing is applied only on API 28 and newer. The percentage of the scaled font
            // size is turned into extra pixels beyond the font's own line height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && lineHeight != null) {
                val metrics = paint.getFontMetricsInt(null)
                // For example, a lineHeight of 150 at density 2 gives 300 px, which divided by 100
                // is 3. Times a 16 px font that is 48, and minus a font line height of 19 it
                // leaves 29 px of extra spacing.
                lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineHeight, textView.resources.displayMetrics) / 100.0f * fontSize - (metrics).toFloat()
            }

            val text = component.text
            val sequence: CharSequence = when {
                component.anchor != null -> {
                    val anchorText = localizedText(text)
                    @Suppress("DEPRECATION")
                    Html.fromHtml("<a href=" + component + ".anchor>" + anchorText)
                }

                component.format == "html" -> {
                    // Curly closing quotes are replaced with straight ones so that HTML attribute
                    // values parse.
                    val html = localizedText(text)?.replace("”", "\"")
                    Html.fromHtml(html, 0)
                }

                // Plain text is localised, and a null localisation becomes "", which lays out as a
                // single empty line.
                text != null -> localizedText(text) ?: ""
                else -> ""
            }

            // The layout wraps at the padded box width, adds lineSpacing to every line with
            // multiplier 1.0, and includes font padding, so its height matches what the TextView
            // would draw.
            val staticLayout = StaticLayout.Builder
                .obtain(sequence, 0, sequence.length, paint, bounds.width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacing, 1.0f)
                .setIncludePad(true)
                .build()

            val layoutHeight = staticLayout.height
            val boxHeight = bounds.height

            // For example, a layout 180 px tall in a 150 px box returns 30; a layout of 150 or
            // less returns 0.
            return if (layoutHeight >= boxHeight) staticLayout.height - boxHeight else 0
        }
    }

    return 0
}

/**
 * Stores the first play component's file name on the block and makes sure BravoApp.playFiles has a
 * list keyed by that name. A block without a play action is left untouched.
 */
fun registerContainerKey(block: Block) {
    var fileName = findPlayFile(block)

    if (fileName != null) {
        block.playFile = fileName
        // This only ensures an entry exists for the file; an existing list is kept.
        BravoApp.playFiles.getOrPut(fileName) { arrayListOf() }
    }

}

/**
 * Attaches ClickActionHandler to the container unless every trigger is absent. For example, an
 * empty tapTarget, a null action and a tag action entry holding "onchange" leave the container
 * without a listener. A non-empty tapTarget attaches the handler without any tag check.
 */
fun bindContainerClick(
    block: Block,
    containerParent: FrameLayout,
    pageId: String?
) {
    // A click handler is attached when tapTarget is non-empty, or when an action exists with a
    // null target, or when the tags hold an action entry that does not contain "onchange".
    val primary = block.tapTarget
    if (primary == null || primary.isEmpty()) {
        val action = block.action
        if (action == null || action.target != null) {
            val tags = block.tags
            if ((if (tags != null) tags.findActionEntry() else null) == null) {
                return
            }
            val tagList = block.tags ?: return
            val actionEntry = tagList.findActionEntry()
            if (actionEntry == null || actionEntry.contains("onchange", false)) {
                return
            }
        }
    }

    // A null page id is passed to the handler as "".
    containerParent.setOnClickListener(ClickActionHandler(block, containerParent, pageId ?: ""))

    // A valid fallbackTarget replaces tapTarget only after the handler has been attached.
    val fallback = block.fallbackTarget
    // The fallback is copied into tapTarget only when it passes isValidString. Otherwise tapTarget
    // keeps its current value.
    if (fallback != null) {
        if (DataUtils.isValidString(fallback)) {
            block.tapTarget = fallback
        }
    }
}

/**
 * Returns true when any component satisfies matchesTag for the tag. A null block, null components
 * or an empty list give false.
 */
fun hasMatchingComponent(block: Block?, tag: String?): Boolean {
    val components = block?.components
    if (components != null) {
        if (components.isEmpty()) return false
        return components.any { matchesTag(it, tag) }
    }
    return false
}

fun containsValue(block: Block, text: String): Boolean {
    val tags = block.tags
    if (tags != null) {
        if (tags.isEmpty()) return false
        for (tag in tags) {
            // The match is a case-insensitive substring: "Play" matches "autoplay:on".
            val found = tag.contains(text, true)
            if (found) {
                return found
            }
        }
        return false
    }
    return false
}

fun isHorizontalSlider(block: Block): Boolean {
    val details = block.details
    var horizontal = details?.transitionType == "horizontal"
    val blocks = block.blocks
    // This has a side effect. When the transition is "horizontal" and there are child blocks,
    // every child is marked horizontal. layoutContainer relies on that flag to size carousel
    // items.
    val isCarousel = horizontal && blocks != null && blocks.isNotEmpty()

    if (isCarousel && blocks != null) {
        val iter = blocks.iterator()
        while (iter.hasNext()) {
            iter.next().horizontal = true
        }
    }
    return isCarousel
}

/**
 * Only an explicit true counts: a null details or a null autoPlay gives false.
 */
fun isAutoPlayEnabled(block: Block): Boolean =
    block.details?.autoPlay == true


fun hasContainerType(block: Block?, type: String): Boolean {
    if (block != null) {
        val blockType = block.type
        if (blockType != null) {
            // The match is exact and case-sensitive.
            return (blockType == type)
        }
    }
    return false
}

/**
 * The given component is activated first, and then every other component in the block is
 * deactivated. For ids A, B and C with B given, A and C end inactive and B active.
 */
fun selectOnlyComponent(block: Block, action: Component?) {
    if (action != null) {
        activateComponent(action)
    }
    val components = block.components
    if (components != null) {
        val iter = components.iterator()
        while (iter.hasNext()) {
            val component = iter.next()
            // Every other component is deactivated. Components whose id equals the given id,
            // including null, are left as they are, so a null action deactivates only components
            // that have an id.
            if (component.id != action?.id) {
                deactivateComponent(component)
            }
        }
    }
}

/**
 * Builds a TabsFragment from the block's components and gives the tab pages view a new id; both
 * are returned together in a TabHost. The block itself is stored as tabsHost, and its id is stored
 * as tabId.
 */
fun createTabBar(
    block: Block,
    context: Context?,
    containerParent: FrameLayout
): TabHost {

    val list = ArrayList<TabEntry>()

    val components = block.components
    if (components != null) {
        val iter = components.iterator()
        while (iter.hasNext()) {
            val component = iter.next()
            // A tab is kept when it has a subtype or a url. A missing left padding becomes 1000.
            val hasName = DataUtils.isValidString(component.name)
            val href = component.href
            if (hasName || DataUtils.isValidString(href)) {
                MapSupport.cacheEntry(href)
                val style = MapSupport.findStyle(component.styleId, false)
                list.add(
                    TabEntry(
                        component.name,
                        href,
                        style?.padding?.left ?: 1000.0f
                    )
                )
            }
        }
    }

    val fragment = TabsFragment()
    fragment.tabsHost = block
    fragment.tabs = list
    fragment.tabId = block.id

    val blockStyle = MapSupport.findStyle(block.styleId, false)
    // The height is resolved at scale 100 and respects the fullscreen tag. It is 0 when the block
    // has no style record.
    val tabsHeight = blockStyle?.let { cfg ->
        val tags = block.tags
        resolveHeight(cfg, if (tags != null) tags.isFullscreen() else false, 100.0f)
    } ?: 0

    // The resolved height, not an index, is what is stored in selectedTab.
    fragment.selectedTab = tabsHeight

    // This requires the first child to be a ViewGroup with at least two children. The second child
    // gets a fresh id, which is returned with the fragment.
    val rootLayout = containerParent.getChildAt(0) as ViewGroup

    // getChildAt(1) returns null when the root has fewer than two children, and the id assignment
    // then throws.
    val tabPages = rootLayout.getChildAt(1)
    // ViewCompat.generateViewId returns an id suitable for setId that does not collide with
    // aapt-generated resource ids. This makes the tab pages view uniquely addressable by the
    // returned viewId.
    val viewId = ViewCompat.generateViewId()
    tabPages.id = viewId

    return TabHost(fragment, viewId)
}
