package app.preview.render

import app.map.util.MapSupport
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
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
import app.events.FragmentEvent
import app.fragments.TabsFragment
import app.item.ComponentHolder
import app.map.util.getAsset
import app.model.ComponentSpec
import app.model.FormElement
import app.model.TabEntry
import app.model.TabHost
import app.page.ActionContext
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

fun renderSubContainers(
    block: Block,
    context: Context?,
    containerParent: FrameLayout,
    b: Boolean?,
    i: Int = 0,
    z1: Boolean = false
) {
    // Slider sub-components go into the background frame behind the pager; every other type
    // renders into the container itself. If a slider has no background frame, nothing is bound.
    val layout: FrameLayout? =
        if (hasContainerType(block, "container:slider")) {
            containerParent.findViewById<FrameLayout>(R.id.container_viewpager_background)
        } else {
            containerParent
        }
    val m = block.nested?.components
    if (m != null) {
        for (g in m) {
            g.stacked = z1
            if (layout != null) {
                bindComponent(g, block, context, null, layout, b, i, true, false)
            }
        }
    }
}

fun renderContainer(
    block: Block,
    activity: FragmentActivity?,
    context: Context?,
    s: String?,
    containerParent: FrameLayout,
    b: Boolean?,
    i: Int = 0,
    z1: Boolean = false
) {
    // The carousel check runs first, so a "horizontal" transition with children always becomes a
    // RecyclerView carousel rather than a pager.
    val isCarousel = isHorizontalSlider(block)
    val details = block.details
    val d = block.styleId
    if (isCarousel) {
        val view = containerParent.findViewById<RecyclerView?>(R.id.container_carousel)
        if (view != null) {
            val b1 = details?.autoScroll == true
            if (b1) {
                val delay = details?.delay
                val n2 = isAutoPlayEnabled(block)
                val counter = Ref.IntRef()
                val handler = Handler(Looper.getMainLooper())
                // The delay is in seconds and is turned into milliseconds; a missing delay means
                // 5000 ms. For example, a delay of 3 gives 3000L.
                val l: Long = (delay as Int?)?.times(1000)?.toLong() ?: 5000L
                handler.post(CountingScrollTask(view, counter, n2, handler, l))
            }
            val f1 = computeScale(block, s)
            val m2 = block.blocks
            RecyclerBinder.bindItems(
                view,
                activity,
                s,
                m2,
                null,
                null,
                true,
                false,
                f1
            )
            val x1 = MapSupport.findRecord(d, false)
            val c1 = x1?.backgroundColor
            if (c1 != null) {
                view.setBackgroundColor(ColorUtils.parseColorOrDefault(c1))
            }

        }
    } else {
        val isSlider = hasContainerType(block, "container:slider")
        val m2 = block.blocks
        if (isSlider) {
            val pager = containerParent.findViewById<ViewPager2?>(R.id.container_viewpager)
            if (pager != null) {
                val list =
                    if (m2 != null) {
                        // map is used only for its side effect. It caps every page's maxHeight at
                        // the slider's height, and layoutContainer then uses that value in place
                        // of the page's style height.
                        m2.map { it.maxHeight = block.height }
                        m2
                    } else {
                        null
                    }
                val b1 = isAutoPlayEnabled(block)
                val f1 = computeScale(block, s)
                val adapter = AdapterWrapper(activity, s, list, null, b1, f1)
                pager.adapter = adapter
                val pt: ViewPager2.PageTransformer? =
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
                if (pt != null) {
                    pager.setPageTransformer(pt)
                }
                val t1 = details?.dotColor
                val u = details?.activeDotColor
                // Dots appear only when a dot colour is set and there is more than one page.
                if (t1 != null && adapter.itemCount > 1 && m2 != null && m2.size > 1) {
                    val indicator = containerParent.findViewById<DotIndicator>(R.id.container_viewpager_dotindicator)!!
                    showView(indicator)
                    val size = m2.size
                    val b0 = ColorUtils.parseColorOrDefault(t1)
                    val integer1 = if (u != null) ColorUtils.parseColorOrDefault(u) else null
                    indicator.viewPager = pager
                    indicator.dotCount = size
                    indicator.dotColor = b0
                    indicator.activeDotColor = integer1
                    if (pager.adapter != null) {
                        // Resetting selectedIndex to -1 makes the onPageSelected call below treat
                        // the current page as a change, so the active dot is always repainted.
                        indicator.selectedIndex = -1
                        indicator.removeAllViews()
                        if (indicator.dotCount > 0) {
                            val a1 = indicator.viewPager
                            // The current page is wrapped onto the dot count. For example, page 7
                            // with 3 dots selects dot 1.
                            val i4 = if (a1 != null) a1.currentItem % indicator.dotCount else 0
                            val orientation = indicator.orientation
                            val y1 = indicator.dotCount
                            for (i6 in 0..<y1) {
                                if (i4 == i6) {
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
                        val a1b = indicator.viewPager
                        val z3 = indicator.pageChangeCallback
                        if (a1b != null) {
                            // The callback is unregistered before it is registered, so rendering
                            // the same pager again does not deliver each page change twice.
                            a1b.unregisterOnPageChangeCallback(z3)
                        }
                        indicator.viewPager?.registerOnPageChangeCallback(z3)
                        val a3 = indicator.viewPager
                        val i4b = if (a3 != null) a3.currentItem % size else 0
                        z3.onPageSelected(i4b)
                    }
                }
                val b2 = details?.autoScroll == true
                // Auto-scroll needs autoScroll to be exactly true and at least two pages.
                if (b2 && m2 != null && m2.size > 1) {
                    val delay = details?.delay
                    val n2 = isAutoPlayEnabled(block)
                    val counter = Ref.IntRef()
                    val handler = Handler(Looper.getMainLooper())
                    // The delay is converted from seconds to milliseconds the same way as the
                    // carousel: 4 becomes 4000L, and null becomes 5000L.
                    val l: Long = (delay as Int?)?.times(1000)?.toLong() ?: 5000L
                    handler.post(AutoScrollTask(adapter, counter, n2, pager, handler, l))
                }
                val x1b = MapSupport.findRecord(d, false)
                val c1 = x1b?.backgroundColor
                if (c1 != null) {
                    pager.setBackgroundColor(ColorUtils.parseColorOrDefault(c1))
                }
            }
        } else if (hasContainerType(block, "container:tabs")) {
            val layout1 = containerParent.findViewById<FrameLayout?>(R.id.frame_tabs_controls)
            if (layout1 != null) {
                // the tab pages under the controls start at the tab container's height
                (layout1.parent as ViewGroup).getChildAt(1).layoutParams.height = block.height
                // Only the first "container:tabs-controls" child is laid out, at scale 100. After
                // that the current activity is notified to load the tabs, and it must be a
                // BravoActivity.
                val d1: Block? =
                    m2?.firstOrNull({ f: Block -> f.type == "container:tabs-controls" })
                if (d1 != null) {
                    layoutContainer(
                        d1,
                        activity,
                        context,
                        s,
                        layout1,
                        b,
                        100.0f
                    )
                    val b1 = BravoApp.currentActivity
                    if (b1 != null) {
                        val activity1 = b1.get() as Activity?
                        if (activity1 != null) {
                            (activity1 as BravoActivity).onLoadTabsEvent(
                                FragmentEvent(
                                    d1,
                                    containerParent,
                                    s
                                )
                            )
                        }
                    }
                }
            }
        } else {
            renderComponents(block, context, s, containerParent, b, i, z1)
        }
    }
}

fun renderComponents(
    block: Block,
    context: Context?,
    s: String?,
    containerParent: FrameLayout,
    b: Boolean?,
    i: Int,
    z1: Boolean
) {
    val components = block.components
    if (components == null) {
        return // Exit early if components is null
    }
    val iter = components.iterator()
    while (iter.hasNext()) {
        val g1 = iter.next()
        // Components tagged ignore:android, or with a disabled listener, are skipped entirely.
        // They do not even get a blockId.
        if (hasTag(g1, "ignore:android") || isDisabled(g1.requires)) {
            continue
        }
        val d = g1.styleId
        val x1 = MapSupport.findRecord(d, b)
        if (x1?.shadow != null) {
            val t1 = block.width
            val u = block.height
            val type = g1.type
            // Text and SVG components are excluded from the drawn shadow. Every other component
            // with a shape gets a ShadowView added before it, so the shadow is underneath.
            if (type != "component:text" && type != "component:svg") {
                val params = FrameLayout.LayoutParams(-1, -1)
                val m1 = buildContainerMetrics(x1, t1, u, z1)
                applyMargins(params, m1.margins, false)

                val zView = ShadowView(context)
                // Flag 1 is Paint.ANTI_ALIAS_FLAG. The fill colour is transparent, so only the
                // shadow layer shows behind the component.
                zView.paint = Paint(1)
                zView.paint.color = 0
                val e1 = m1.strokeWidth
                // Paint.setShadowLayer removes the shadow when the radius is 0, so a zero stroke
                // width becomes 0.001 to keep the shadow drawn. The same value also insets the
                // rectangle below.
                val f = if (e1 == 0.0f) 0.001f else e1
                zView.path = Path()

                // The rectangle is inset by the stroke width on every side. For example, a 200x100
                // box with stroke 2 gives a rect from (2,2) to (198,98).
                val f1 = m1.width - f
                val f2 = m1.height - f
                val f3 = RectF(f, f, f1, f2)
                zView.path.addRoundRect(f3, m1.cornerRadius, Path.Direction.CW)


                val g2 = m1.shadowDy
                // A negative vertical offset is clamped to 0, so the shadow never rises above the
                // shape.
                val f4 = if (g2 < 0.0f) 0.0f else g2
                zView.paint.setShadowLayer(f, m1.shadowDx, f4, m1.shadowColor)
                // Shadow layers on shapes are only drawn by hardware acceleration from API 28, so
                // API 27 and older fall back to a software layer for this view.
                if (Build.VERSION.SDK_INT <= 27) { // Build.VERSION_CODES.O_MR1
                    zView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }

                zView.setLayoutParams(params)
                val f5 = x1.rotation
                if (f5 != null) {
                    zView.rotation = f5
                }
                containerParent.addView(zView)
            }
            // An SVG with a shape gets no shadow. Instead it becomes a web-view SVG whose details
            // carry the path of the layer found by fontKey.
            if (type == "component:svg") {
                g1.type = "component:svg-web-view"
                val r = getAsset(g1.assetId, b)
                val s1 = r?.path
                g1.details = ActionDetails(s1)
            }
        }
        // blockId is set before dispatch so that every renderer below can read it.
        g1.blockId = block.id
        val type = g1.type
        when (type) {
            "component:input-audio" -> {
                val t1 = block.width
                val u = block.height
                val res = FrameLayout(context!!)
                val x1b = MapSupport.findRecord(d, false)
                val mPad = x1b?.padding
                val params = FrameLayout.LayoutParams(-1, -1)
                val c1 = computeLayoutBounds(mPad, t1, u, false, 0, false)
                applyMargins(params, c1.margins, false)
                res.setLayoutParams(params)
                res.setBackgroundColor(0)
                containerParent.addView(res)
                val m1 = g1.components
                if (m1 != null) {
                    val iter1 = m1.iterator()
                    while (iter1.hasNext()) {
                        val a1Comp = iter1.next()
                        a1Comp.compoundId = g1.id
                        val o2 = g1.value
                        bindNestedComponent(
                            a1Comp,
                            context,
                            block.id,
                            c1,
                            res,
                            s,
                            true,
                            o2
                        )
                        val z2 = a1Comp.compoundId
                        val a1 = a1Comp.id
                        if (z2 != null) {
                            val s1 = compoundText(a1Comp)
                            if (s1 != null) {
                                // For children whose compound text mentions playRecordedFile, the
                                // action data type is rewritten and the action:play tag is
                                // dropped.
                                if (s1.contains("playRecordedFile", false)) {
                                    val k = a1Comp.action
                                    if (k != null) {
                                        val a2 = k.data
                                        if (a2 != null) {
                                            a2.type = "playRecordedFile"
                                        }
                                    }
                                    a1Comp.tags?.remove("action:play")
                                }
                                val map = BravoApp.formElements
                                // Form elements are grouped by compound id, with at most one entry
                                // per child id. An existing entry only has its view refreshed. A
                                // child without a view gets a placeholder View.
                                map.getOrPut(z2) { ArrayList<FormElement>() }
                                val iterable = map.get(z2)
                                val a3 =
                                    iterable?.firstOrNull({ f: FormElement -> f.key == a1 })
                                if (a3 == null) {
                                    val list = map.get(z2)
                                    if (list != null) {
                                        // A child without an id is stored under the empty key.
                                        val key = if (a1 != null) a1 else ""
                                        val y1 = a1Comp.blockId ?: ""
                                        val view = a1Comp.view ?: View(res.context)
                                        list.add(FormElement(view, key, y1, s1))
                                    }
                                } else {
                                    val view = a1Comp.view ?: View(res.context)
                                    a3.view = view
                                }
                            }
                        } else {
                            Logger3.instance.log(
                                "component.compoundId is null: %s",
                                *arrayOf<Any?>(a1)
                            )
                        }
                    }
                }
                registerComponent(g1, res, s)
            }

            "component:stateful-set", "component:input-stateful-set" -> {
                val t1 = block.width
                val u = block.height
                prepareStatefulSet(g1)
                val x1b = MapSupport.findRecord(d, false)
                val c1 = computeLayoutBounds(
                    x1b?.padding,
                    t1,
                    u,
                    false,
                    0,
                    g1.stacked
                )
                val layout = FrameLayout(context!!)
                val a1 = c1.width
                val b3 = c1.height
                var params = FrameLayout.LayoutParams(a1, b3)
                applyMargins(params, c1.margins, false)
                containerParent.addView(layout, params)
                val y1 = g1.blockId
                val j = g1.details
                val i2 = g1.tags
                val a2 = g1.id
                val e1 = g1.name
                val k = g1.action
                val n = g1.href
                val t2 = g1.styleId
                val w = g1.requires
                val d1 = ComponentSpec(s, y1, e1, k, n, i2, a2, t2, w, j)

                val l = g1.states
                if (l != null) {
                    // All three state layers are drawn into the same frame in this order, so later
                    // layers stack above earlier ones.
                    var a3 = l.defaultState
                    if (a3 != null) {
                        bindLayer(a3, context, block, c1, layout, s)
                    }
                    var c2 = l.activeState
                    if (c2 != null) {
                        bindLayer(c2, context, block, c1, layout, s)
                    }
                    var b4 = l.secondaryState
                    if (b4 != null) {
                        bindLayer(b4, context, block, c1, layout, s)
                    }

                    // State is chosen in this order: the debug tag, then the notifications tag,
                    // then an explicit state, then matching the payload against the active state's
                    // payload.
                    val r = hasTag(g1, "dev:enable-debug")
                    val r1 = hasTag(g1, "enablenotifications")
                    if (r) {
                        if (AppPrefs.getBoolean("troubleshooting_enabled")) {
                            // A missing expiry reads as 0, so an enabled flag without an expiry
                            // always counts as past. In that case the component is handed off
                            // instead of being activated here.
                            if (System.currentTimeMillis() > AppPrefs.prefs.getLong(
                                    "troubleshooting_enabled_UNTIL",
                                    0L
                                )
                            ) {
                                app.preview.util.AppSupport.requestDebugStream(0L, MultiHandler(g1, 6))
                            } else {
                                activateComponent(g1)
                            }
                        } else {
                            deactivateComponent(g1)
                        }
                    } else if (r1) {
                        if (BravoApp.notificationsEnabled) {
                            activateComponent(g1)
                        } else {
                            deactivateComponent(g1)
                        }
                    } else {
                        val s1 = g1.state
                        if (s1 != null) {
                            // A state is applied only until the user taps the component; after
                            // that the mode is left untouched. Any state value other than
                            // "active" or "default" falls back to "default".
                            if (!g1.pressed) {
                                g1.mode = s1
                                if (s1 == "active") {
                                    activateComponent(g1)
                                } else if (s1 == "default") {
                                    deactivateComponent(g1)
                                } else {
                                    g1.mode = "default"
                                    deactivateComponent(g1)
                                }
                            }
                        } else {
                            val o2 = g1.value
                            if (o2 != null && !g1.pressed) {
                                // The component starts active only when its payload equals the
                                // active-state layer's payload.
                                if (c2?.value == o2) {
                                    g1.mode = "active"
                                    activateComponent(g1)
                                } else {
                                    g1.mode = "default"
                                    deactivateComponent(g1)
                                }
                            }
                        }
                    }
                    registerComponent(g1, null, s)
                    if (isListBound(g1)) {
                        val j1 = g1.details
                        val s1: String = j1?.key ?: ""
                        val h1 = ComponentHolder(g1)
                        val b6 = FormInputs.singleSelection
                        val list = b6.getOrPut(s1) { ArrayList<ComponentHolder>() }
                        val size = list.size
                        // The holder replaces an earlier one with the same action id, or is
                        // appended otherwise. Rendering again therefore never duplicates an entry
                        // within a group. A null details key groups under "".
                        var i3 = 0
                        while (true) {
                            if (i3 >= size) {
                                list.add(h1)
                                break
                            } else {
                                val a5: ActionContext = list.get(i3).action
                                val a6: ActionContext = h1.action
                                if (a5.id == a6.id) {
                                    list[i3] = h1
                                    break
                                }
                            }
                            i3++
                        }

                    }
                    val j1 = g1.details
                    if (j1 != null) {
                        val s1 = j1.key
                        // Multiple-selection registration requires a non-blank key. Replacement
                        // works by action id, as in the single-selection group.
                        if (s1 != null && !s1.isBlank()) {
                            val j3 = g1.details
                            if (j3?.selectionMode == "multiple") {
                                val j4 = g1.details
                                val s2: String = j4?.key ?: ""
                                val h1 = ComponentHolder(g1)
                                val c3 = FormInputs.multipleSelection
                                val list = c3.getOrPut(s2) { ArrayList<ComponentHolder>() }
                                val size = list.size
                                var i3 = 0
                                while (true) {
                                    if (i3 >= size) {
                                        list.add(h1)
                                        break
                                    } else {
                                        val a5: ActionContext = list.get(i3).action
                                        val a6: ActionContext = h1.action
                                        if (a5.id == a6.id) {
                                            list[i3] = h1
                                            break
                                        }
                                    }
                                    i3++
                                }
                            }
                        }
                    }

                    // This transparent, clickable overlay is added after the state layers, so it
                    // sits on top and receives every touch. It also becomes the component's view.
                    val view = View(layout.context)
                    view.setClickable(true)
                    layout.addView(
                        view, ViewGroup.LayoutParams(
                            -1,
                            -1
                        )
                    )
                    g1.view = view
                    val y2: String? = g1.blockId
                    // This ensures the touch handler always sees a mode, even when no state rule
                    // above set one.
                    if (g1.mode == null) {
                        g1.mode = "default"
                    }
                    // These shared holders let the touch handler carry points between separate
                    // touch events.
                    val c_ = Ref.FloatRef()
                    val c_1 = Ref.FloatRef()
                    view.setOnTouchListener(
                        TouchActionHandler(
                            g1,
                            c_,
                            c_1,
                            r,
                            block,
                            s ?: "",
                            y2 ?: "",
                            d1
                        )
                    )
                }
            }

            else -> {
                val c1 = block.type
                bindComponent(
                    g1,
                    block,
                    context,
                    s,
                    containerParent,
                    b,
                    i,
                    false,
                    c1?.equals("layer:default", ignoreCase = true) == true
                )
            }
        }
    }
}

fun layoutContainer(
    block: Block,
    activity: FragmentActivity?,
    context: Context?,
    s: String?,
    containerParent: FrameLayout,
    b: Boolean? = false,
    f1: Float = 100.0f,
    z1: Boolean = true
) {
    val x1 = MapSupport.findRecord(block.styleId, b)
    block.width = if (x1 != null) resolveScaledWidth(x1, f1) else 0
    val v = block.maxHeight
    // A maxHeight set by a slider parent wins over the style height. Without a style record or
    // maxHeight, the height is 0.
    block.height = if (v != null) v
    else (if (x1 != null) {
        val k = block.tags
        resolveHeight(
            x1,
            if (k != null) k.isFullscreen() else false,
            f1
        )
    } else null) ?: 0
    val layoutParams = containerParent.getLayoutParams()
    // For a gradient style, the text overflow beyond its box is added to the container height. It
    // is also passed down as the offset i to child rendering.
    val h1 = if (x1 != null && hasGradient(x1)) {
        measureTextHeight(block, context, s, block.width, block.height)
    } else {
        0
    }
    if (layoutParams is LinearLayout.LayoutParams) {
        layoutParams.weight = 0.0f
        layoutParams.width = block.width
        // A tab container wraps its content (-2) instead of using the resolved height.
        layoutParams.height = if (hasContainerType(block, "container:tabs")) {
            -2
        } else {
            block.height + h1
        }

        // Margins are scaled against the container width that was just set.
        val m = scaleInsets(x1?.margins, layoutParams.width)

        val left = m.left?.toInt() ?: 0
        val top = m.top?.toInt() ?: 0
        val right = m.right?.toInt() ?: 0
        val bottom = m.bottom?.toInt() ?: 0
        layoutParams.setMargins(left, top, right, bottom)

    } else if (layoutParams is RecyclerView.LayoutParams && block.horizontal == true) {
        val params = layoutParams as RecyclerView.LayoutParams
        params.width = block.width
        params.height = block.height
        val insetMetrics = scaleInsets(x1?.margins, block.width)

        val left = insetMetrics.left?.toInt() ?: 0
        val top = insetMetrics.top?.toInt() ?: 0
        val right = insetMetrics.right?.toInt() ?: 0
        val bottom = insetMetrics.bottom?.toInt() ?: 0

        params.setMargins(left, top, right, bottom)

    } else if (layoutParams is FrameLayout.LayoutParams) {
        val params = layoutParams as FrameLayout.LayoutParams
        // Plain frame children fill their parent (-1), and margins are scaled against -1.
        params.width = -1
        params.height = -1
        val m1 = scaleInsets(x1?.margins, -1)

        applyMargins(params, m1, false)
    }
    // Sub-containers are bound before the container's own content, so they sit beneath it, and the
    // click handler is attached last.
    registerContainerKey(block)
    renderSubContainers(block, context, containerParent, b, h1, z1 = false)
    renderContainer(block, activity, context, s, containerParent, b, h1, z1 = false)
    bindContainerClick(block, containerParent, s)
    val a1 = block.id
    // The result is null when the block has no id, which counts as not primary.
    val b2: Boolean? = (if (a1 != null) a1 == MapSupport.getPrimaryItem()?.id else null)
    // This runs only when the primary item itself is laid out with z1. It resets every stateful
    // component of that item, then plays the animation for the first flagged page that is not
    // "page:swipe", or for null if there is none.
    if (b2 == true && z1) {
        val d1 = MapSupport.getPrimaryItem()
        if (d1 != null) {
            val components = d1.components
            if (components != null) {
                for (g1 in components) {
                    if (g1.states != null) {
                        deactivateComponent(g1)
                    }
                }
            }
        }

        var s1: String? = null
        val q = BravoApp.appConfig
        if (q != null) {
            val e1 = q.appData
            if (e1 != null) {
                val e2 = e1.pageList
                if (e2 != null) {
                    val pages = e2.pages
                    if (pages != null) {
                        val e0 = pages.firstOrNull { f ->
                            f.start == true && f.type != "page:swipe"
                        }
                        if (e0 != null) {
                            s1 = e0.id
                        }
                    }
                }
            }
        }

        s1?.let { playMatchingAnimation(it) }
    }
}

fun computeScale(block: Block, s: String?): Float {
    // Styles carry no scale, so the page scale is 100 and the block scale 1.
    val floatValue = 100.0f
    val floatValue1 = 1.0f
    // The page scale (default 100) is multiplied by the block scale (default 1) and divided by
    // 100. With both defaults the result is 1.0; a page at 120 with a block at 0.5 gives 0.6.
    return floatValue * floatValue1 / 100.0f
}

fun findPlayFile(block: Block): String? {
    val g1 = block.components
    if (g1 == null) return null

    // Only the first component with a play action is used.
    val a = g1.find { hasActionType(it, "play") }
    if (a != null) {
        val k = a.action
        if (k != null) {
            return k.data?.details?.value?.toString()
        }
    }
    return null
}

fun findComponentByTag(block: Block, s: String?): ActionContext? {
    val g1 = block.components ?: return null
    return g1.find {
        val tags = it.tags
        tags != null && s != null && tags.containsExact(s)
    }
}


fun measureTextHeight(
    block: Block,
    context: Context?,
    s: String?,
    i: Int,
    i2: Int
): Int {
    // Only the first component with a gradient style is measured. The result is how far its
    // laid-out text exceeds its box height, and 0 when it fits or when no such component exists.
    val components = block.components ?: return 0

    for (next in components) {
        val x1 = MapSupport.findRecord(next.styleId, false)

        if (x1 != null && hasGradient(x1)) {
            val c1 = computeLayoutBounds(x1.padding, i, i2, false, 0, false)

            val textView = TextView(context)
            applyTextStyle(textView, next, null, x1, i, i2, 0)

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
            textView.measure(size.x, size.y)

            val paint = textView.paint.apply {
                isAntiAlias = true
            }

            val baseFontSize = x1.fontSize ?: 16.0f
            val f = MapSupport.getScaledFontSize(s, baseFontSize)

            var f1 = 0.0f
            val k = x1.lineHeight

            // Line spacing is applied only on API 28 and newer. The percentage of the scaled font
            // size is turned into extra pixels beyond the font's own line height.
            if (Build.VERSION.SDK_INT >= 28 && k != null) {
                val metrics = paint.getFontMetricsInt(null)
                f1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, k, textView.resources.displayMetrics) / 100.0f * f - (metrics).toFloat()
            }

            val c2 = next.text
            val sequence: CharSequence = when {
                next.anchor != null -> {
                    val s2 = localizedText(c2)
                    @Suppress("DEPRECATION")
                    Html.fromHtml("<a href=" + next + ".anchor>" + s2)
                }

                next.format == "html" -> {
                    // Curly closing quotes are replaced with straight ones so that HTML attribute
                    // values parse.
                    val s1 = localizedText(c2)?.replace("”", "\"")
                    Html.fromHtml(s1, 0)
                }

                c2 != null -> localizedText(c2) ?: ""
                else -> ""
            }

            val staticLayout = StaticLayout.Builder
                .obtain(sequence, 0, sequence.length, paint, c1.width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(f1, 1.0f)
                .setIncludePad(true)
                .build()

            val n = staticLayout.height
            val b = c1.height

            // For example, a layout 180 px tall in a 150 px box returns 30; a layout of 150 or
            // less returns 0.
            return if (n >= b) staticLayout.height - b else 0
        }
    }

    return 0
}

fun registerContainerKey(block: Block) {
    var fileName = findPlayFile(block)

    if (fileName != null) {
        block.playFile = fileName
        // This only ensures an entry exists for the file; an existing list is kept.
        BravoApp.playFiles.getOrPut(fileName) { arrayListOf() }
    }

}

fun bindContainerClick(
    block: Block,
    containerParent: FrameLayout,
    s: String?
) {
    // A click handler is attached when tapTarget is non-empty, or when an action exists with a
    // null target, or when the tags hold an action entry that does not contain "onchange".
    val primary = block.tapTarget
    if (primary == null || primary.isEmpty()) {
        val l = block.action
        if (l == null || l.target != null) {
            val k = block.tags
            if ((if (k != null) k.findActionEntry() else null) == null) {
                return
            }
            val k1 = block.tags ?: return
            val s1 = k1.findActionEntry()
            if (s1 == null || s1.contains("onchange", false)) {
                return
            }
        }
    }

    containerParent.setOnClickListener(ClickActionHandler(block, containerParent, s ?: ""))

    // A valid fallbackTarget replaces tapTarget only after the handler has been attached.
    val f1 = block.fallbackTarget
    if (f1 != null) {
        if (DataUtils.isValidString(f1)) {
            block.tapTarget = f1
        }
    }
}

fun hasMatchingComponent(block: Block?, s: String?): Boolean {
    val g1 = block?.components
    if (g1 != null) {
        if (g1.isEmpty()) return false
        return g1.any { matchesTag(it, s) }
    }
    return false
}

fun containsValue(block: Block, s: String): Boolean {
    val k = block.tags
    if (k != null) {
        if (k.isEmpty()) return false
        for (s1 in k) {
            // The match is a case-insensitive substring: "Play" matches "autoplay:on".
            val d = s1.contains(s, true)
            if (d) {
                return d
            }
        }
        return false
    }
    return false
}

fun isHorizontalSlider(block: Block): Boolean {
    val n = block.details
    var b = n?.transitionType == "horizontal"
    val m1 = block.blocks
    // This has a side effect. When the transition is "horizontal" and there are child blocks,
    // every child is marked horizontal. layoutContainer relies on that flag to size carousel
    // items.
    val z1 = b && m1 != null && m1.isNotEmpty()

    if (z1 && m1 != null) {
        val iter1 = m1.iterator()
        while (iter1.hasNext()) {
            iter1.next().horizontal = true
        }
    }
    return z1
}

fun isAutoPlayEnabled(block: Block): Boolean =
    block.details?.autoPlay == true


fun hasContainerType(block: Block?, s: String): Boolean {
    if (block != null) {
        val c1 = block.type
        if (c1 != null) {
            // The match is exact and case-sensitive.
            return (c1 == s)
        }
    }
    return false
}

fun selectOnlyComponent(block: Block, action: ActionContext?) {
    if (action != null) {
        activateComponent(action)
    }
    val g1 = block.components
    if (g1 != null) {
        val iter1 = g1.iterator()
        while (iter1.hasNext()) {
            val a1 = iter1.next()
            // Every other component is deactivated. Components whose id equals the given id,
            // including null, are left as they are, so a null action deactivates only components
            // that have an id.
            if (a1.id != action?.id) {
                deactivateComponent(a1)
            }
        }
    }
}

fun createTabBar(
    block: Block,
    context: Context?,
    containerParent: FrameLayout
): TabHost {

    val list = ArrayList<TabEntry>()

    val g1 = block.components
    if (g1 != null) {
        val iter1 = g1.iterator()
        while (iter1.hasNext()) {
            val a = iter1.next()
            // A tab is kept when it has a subtype or a url. A missing left padding becomes 1000.
            val z1 = DataUtils.isValidString(a.name)
            val n = a.href
            if (z1 || DataUtils.isValidString(n)) {
                MapSupport.cacheEntry(n)
                val x1 = MapSupport.findRecord(a.styleId, false)
                list.add(
                    TabEntry(
                        a.name,
                        n,
                        x1?.padding?.left ?: 1000.0f
                    )
                )
            }
        }
    }

    val h = TabsFragment()
    h.tabsHost = block
    h.tabs = list
    h.tabId = block.id

    val x1 = MapSupport.findRecord(block.styleId, false)
    val e1 = x1?.let { cfg ->
        val k = block.tags
        resolveHeight(cfg, if (k != null) k.isFullscreen() else false, 100.0f)
    } ?: 0

    h.selectedTab = e1

    // This requires the first child to be a ViewGroup with at least two children. The second child
    // gets a fresh id, which is returned with the fragment.
    val rootLayout = containerParent.getChildAt(0) as ViewGroup

    val childAt1 = rootLayout.getChildAt(1)
    val generateViewId = ViewCompat.generateViewId()
    childAt1.id = generateViewId

    return TabHost(h, generateViewId)
}
