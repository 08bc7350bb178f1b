/*
 * Turns a page's components into Android views inside block frames and keeps their state layers in
 * step. bindComponent and bindNestedComponent find a style, compute a box, and build the view in
 * createComponentView according to the component type. They then add the view with the box's size
 * and margins and wire a tap that posts an action on the EventBus. Each view is stored on its
 * component, and the state functions later use that view to show or hide layer views and to fill
 * in values. Text comes from localizedText and applyTextStyle.
 */
package app.preview.render

import app.map.util.MapSupport
import app.view.RoundedMapView
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.deeplink.DateFormatter
import app.deeplink.FontCache
import app.events.FileFieldView
import app.helpers.AppUtils
import app.layout.ComponentLayout
import app.util2.computeLayoutBounds
import app.util2.findActionEntry
import app.map.util.getAsset
import app.page.Component
import app.page.ActionListener
import app.page.Block
import app.page.ComponentStyle
import app.player.VideoTextureView
import app.preview.render.LayoutMarginsHelper.applyMargins
import app.support2.scaleDp
import app.util.createAction
import app.util2.buildStyledText
import color.ColorUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.google.android.material.slider.Slider
import com.tormenix.previewer.BravoApp
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.abs

/** The renderer's entry points that forms, deep links and animations reach under this name. */
object ComponentBinder {
    /** The value a stateful component stands for: its active layer's value when active, else its default layer's. */
    @JvmStatic fun bind(component: Component): Any? =
        (if (component.mode == "active") component.states?.activeState else component.states?.defaultState)?.value ?: component.value

    /** Shows [value] in the component's typed field; a picked choice, date, file or switch keeps what it shows. */
    @JvmStatic fun setValue(component: Component, value: String) {
        (component.view as? EditText)?.let { if (it.text.toString() != value) it.setText(value) }
    }

    /** The debug-stream switch shown off. */
    @JvmStatic fun enableDebugStream(component: Component) {
        // mode and state are separate fields: mode drives bind and performAction, and
        // deactivateComponent sets state.
        component.mode = "default"
        deactivateComponent(component)
    }

    /** The debug-stream switch shown on. */
    @JvmStatic fun disableDebugStream(component: Component) {
        // mode is set to "active" before activateComponent, which then sets state to "active".
        component.mode = "active"
        activateComponent(component)
    }

    /** Stops the component's animation and rewinds it. */
    @JvmStatic fun resetAnimation(component: Component) {
        (component.view as? LottieAnimationView)?.apply { cancelAnimation(); progress = 0f }
        // Only isActive is cleared; mode and state keep their values.
        component.isActive = false
    }

    /** Whether the component runs an action when its animation ends. */
    @JvmStatic fun hasEndAction(component: Component): Boolean = component.action?.data?.type != null

    /**
     * True only for the Lottie component types, which get a LottieAnimationView.
     */
    @JvmStatic fun hasLottie(component: Component): Boolean = component.view is LottieAnimationView

    /** Toggles a stateful component between its default and active states. */
    @JvmStatic fun performAction(component: Component) {
        // A null or unknown mode counts as default, so the first toggle activates.
        if (component.mode == "active") {
            component.mode = "default"
            deactivateComponent(component)
        } else {
            component.mode = "active"
            activateComponent(component)
        }
    }
}

/** Whether the current user lacks every role [requires] lists (no roles: everyone may see it). */
fun isDisabled(requires: ActionListener?): Boolean {
    // A null requires or null roles list returns false, so the component stays enabled.
    val roles = requires?.roles ?: return false
    // Example: roles ["admin"] and user scopes ["staff"] share nothing, so this gives true. A null
    // scope list makes any return null, which is also not true, so it gives true.
    return BravoApp.userScopes?.any { roles.contains(it) } != true
}

/** Whether the style fills with a gradient. */
fun hasGradient(style: ComponentStyle): Boolean = !style.gradientColorStops.isNullOrEmpty()

/**
 * The match ignores case, e.g. "AutoPlay" matches "autoplay". Null tags give false.
 */
fun hasTag(component: Component, tag: String): Boolean = component.tags?.any { it.equals(tag, true) } == true

/**
 * A null tag never matches.
 */
fun matchesTag(component: Component, tag: String?): Boolean = tag != null && hasTag(component, tag)

/**
 * A missing action or type never equals the given type.
 */
fun hasActionType(component: Component, type: String): Boolean = component.action?.data?.type == type

/** A single-choice member of a selection group. */
fun isListBound(component: Component): Boolean = component.details?.selectionMode == "single"

/** What a child of an audio input is: its "audio:" tag (a time or file name text), else what its tap does (its action type or "action:" tag). */
fun compoundText(component: Component): String? = component.tags?.firstOrNull { it.startsWith("audio:", true) }
    ?: component.action?.data?.type ?: component.tags?.findActionEntry()?.substringAfter(':')

/**
 * True when the component has an action type, or when its tags give an action entry.
 */
fun isClickable(component: Component): Boolean = (component.action?.data?.type ?: component.tags?.findActionEntry()) != null

/**
 * A null view is ignored.
 */
fun showView(view: View?) {
    view?.show()
}

/** Whether a release at the event's raw point is still within a touch slop of the press point. */
fun isPointInside(event: MotionEvent, startingX: Float, startingY: Float): Boolean {
    // The slop is 10 dp, e.g. 30 px on a density-3 screen.
    val slop = 10 * android.content.res.Resources.getSystem().displayMetrics.density
    // The raw coordinates are screen-relative, so the press point must be saved from rawX and rawY
    // as well.
    return abs(event.rawX - startingX) < slop && abs(event.rawY - startingY) < slop
}

/** Sets the starting mode of a stateful set from its initial state. */
fun prepareStatefulSet(component: Component) {
    // An existing state is kept, so re-preparing doesn't reset what the user set.
    if (component.state == null) component.state = component.initialState
}

/**
 * Acts only on the layer's direct components, not on anything deeper.
 */
private fun setLayerVisible(layer: Component?, visible: Boolean) =
    layer?.components?.forEach { if (visible) it.view?.show() else it.view?.makeInvisible() }

/** Shows the component's active layer over its default one. */
fun activateComponent(component: Component) {
    // A component without states is left unchanged.
    val states = component.states ?: return
    component.state = "active"
    // The default layer stays visible only when there is no active layer, so the component never
    // shows nothing.
    setLayerVisible(states.defaultState, states.activeState == null)
    setLayerVisible(states.activeState, true)
    // The secondary layer is hidden in both states.
    setLayerVisible(states.secondaryState, false)
}

/** Shows the component's default layer. */
fun deactivateComponent(component: Component) {
    // A component without states is left unchanged.
    val states = component.states ?: return
    component.state = "default"
    setLayerVisible(states.defaultState, true)
    setLayerVisible(states.activeState, false)
    setLayerVisible(states.secondaryState, false)
}

/**
 * Showing a component is the same as activating it.
 */
fun showComponent(component: Component) = activateComponent(component)

/**
 * Hiding a component is the same as deactivating it.
 */
fun hideComponent(component: Component) = deactivateComponent(component)

/** Keeps the view the component was drawn in, for forms and state changes. */
fun registerComponent(component: Component, view: View?, pageId: String?) {
    // A null view leaves the previously stored view in place. pageId is not used.
    if (view != null) component.view = view
}

/** Adds [child] (a progress spinner) to the frame holding [view]. */
fun addToParentFrame(view: View, child: View) = (view.parent as? android.view.ViewGroup)?.addView(child)

/** Draws one state layer of a stateful component: its components inside the component's box. */
fun bindLayer(layer: Component, context: Context?, block: Block, bounds: ComponentLayout, layout: FrameLayout, pageId: String?) {
    // Each child is measured against the component's box and drawn without preview and without a
    // payload.
    layer.components?.forEach { bindNestedComponent(it, context, block.id, bounds, layout, pageId, false, null) }
}

/** Draws a component inside another component's box. */
fun bindNestedComponent(
    component: Component, context: Context?, blockId: String?, bounds: ComponentLayout, parent: FrameLayout,
    pageId: String?, preview: Boolean?, payload: Any?,
) {
    // The blockId is stored first so that controls can later be found by container, as playAudio
    // does.
    component.blockId = blockId
    val style = MapSupport.findStyle(component.styleId, preview)
    // The padding is resolved against the parent component's box, not the block.
    val box = computeLayoutBounds(style?.padding, bounds.width, bounds.height)
    // Falls back to the parent frame's context when none is given.
    val view = createComponentView(component, context ?: parent.context, style, box, pageId) ?: return
    // The view is added before its tap is wired.
    addComponentView(parent, view, box)
    // an audio input's buttons act for the input (the compound), e.g. record into it
    bindTap(component, view, pageId, component.compoundId ?: blockId, blockId)
}

/** Draws a component of [block] into [parent], placed by its style's paddings inside the block. */
fun bindComponent(
    component: Component, block: Block, context: Context?, pageId: String?, parent: FrameLayout, preview: Boolean?,
    offset: Int, background: Boolean, layer: Boolean,
) {
    // The component is tagged with its block's id.
    component.blockId = block.id
    val style = MapSupport.findStyle(component.styleId, preview)
    // offset adds to the block's height, e.g. block 400 and offset 50 lay the padding out in 450.
    val box = computeLayoutBounds(style?.padding, block.width, block.height + offset, false, 0, component.stacked)
    val view = createComponentView(component, context ?: parent.context, style, box, pageId) ?: return
    addComponentView(parent, view, box)
    // Background components get no tap handler.
    if (!background) bindTap(component, view, pageId, block.id, block.id)
}

/** A tap on the component's view runs its action for container [containerId]. */
private fun bindTap(component: Component, view: View, pageId: String?, containerId: String?, parentId: String?) {
    // Lottie views already have ClickActionHandler, and image inputs have their picker listener. A
    // view keeps only one click listener, so for any other type this replaces a listener set in
    // createComponentView, such as a select's, when the component has action data.
    if (component.action?.data == null || view is LottieAnimationView || component.type == "component:input-image") return
    view.setOnClickListener {
        // The action carries the tapped view and the component itself, so handlers can act on
        // both.
        EventBus.getDefault().post(createAction(component.action, pageId, containerId, null, component.href, component.hrefRemote,
            component.tags, component.id, component.name, component.type, it, component, parentId, component.requires, component.details))
    }
}

private fun addComponentView(parent: FrameLayout, view: View, box: ComponentLayout) {
    // The box gives the exact pixel size; the margins position the view in the frame.
    val params = FrameLayout.LayoutParams(box.width, box.height)
    applyMargins(params, box.margins, false)
    parent.addView(view, params)
}

/** The device language's entry of a text map, else its "default" or first entry. */
fun localizedText(text: Map<String?, Any?>?): String? {
    // A null map gives null, and applyTextStyle then falls back to "".
    if (text == null) return null
    // Example: {"en": "Hi", "default": "Hello"} on a German device gives "Hello". A key present
    // with a null value also falls through.
    val value = text[Locale.getDefault().language] ?: text["default"] ?: text.values.firstOrNull { it != null }
    // Non-string values become text through toString.
    return value?.toString()
}

/** The local file of an asset once cached, else its URL. */
fun assetSource(assetId: String?, href: String?, preview: Boolean?): String? {
    // An unknown asset falls back to the component's href.
    val asset = getAsset(assetId, preview) ?: return href
    val path = asset.path
    // The cached file is used only if it still exists on disk; otherwise the asset's URL, then
    // href.
    return if (path != null && File(path).exists()) path else asset.url ?: href
}

private fun createComponentView(component: Component, context: Context, style: ComponentStyle?, box: ComponentLayout, pageId: String?): View? {
    // Always looks the asset up outside preview, whatever preview the caller passed.
    val source = assetSource(component.assetId, component.href, false)
    // Every branch builds a view, so this function never returns null.
    val view: View = when (component.type) {
        "component:text", "component:date" -> TextView(context).also { applyTextStyle(it, component, null, style, box.width, box.height, 0) }
        "component:image", "component:svg", "component:input-image", "component:input-video" -> ImageView(context).also { image ->
            image.scaleType = if (style?.scaleType == "fit") ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            // A local path loads as a File and anything else as a URL string; the bitmap goes to
            // ImageViewTarget.
            if (source != null) Glide.with(context).asBitmap().load(if (File(source).exists()) File(source) else source).into(ImageViewTarget(image))
            // a tap on an image (video) input asks for its image (video); the picked one shows in it
            if (component.type == "component:input-image" || component.type == "component:input-video") image.setOnClickListener(ImageClickListener(component.id, source, image, style, box.width, 0, 0))
        }
        // a tap on a select shows its options (InputSelectAction); the chosen one's label shows here
        "component:input-select" -> TextView(context).also { select ->
            applyTextStyle(select, component, null, style, box.width, box.height, 0)
            // The details and action are passed so the listener can offer the options and run the
            // action.
            select.setOnClickListener(InputSelectClickListener(pageId, component.id, select, component.details, component.action))
        }
        // a finger lifted on a date input asks for a date, which then shows here
        "component:input-date" -> TextView(context).also { date ->
            applyTextStyle(date, component, "", style, box.width, box.height, 0)
            // The empty text passed above leaves the field blank, so this hint shows until a date
            // is picked.
            date.hint = localizedText(component.text)
            // The dialog opens on the date of binding, not the date it is opened.
            val today = Calendar.getInstance()
            // The picker's month is zero-based like GregorianCalendar's, e.g. March comes in as 2
            // and needs no shift. One dialog is built per view and reused on every touch.
            date.setOnTouchListener(TouchListener(DatePickerDialog(context, { _, year, month, day ->
                date.text = DateFormatter.mediumDateFormat.format(GregorianCalendar(year, month, day).time)
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)), 2))
        }
        // a tap on a file input asks for a document, uploaded for it (FormUploader.processFileUpload); its name shows here
        "component:input-file" -> TextView(context).also { file ->
            applyTextStyle(file, component, null, style, box.width, box.height, 0)
            // The posted event carries the component id, the page and the view that will show the
            // file name.
            file.setOnClickListener { EventBus.getDefault().post(FileFieldView(component.id, pageId, file)) }
        }
        "component:lottie", "component:stateful-lottie", "component:input-stateful-lottie" -> LottieAnimationView(context).also { lottie ->
            if (source != null) {
                // A local file is read as a stream and cached under its path; anything else loads
                // from the URL.
                if (File(source).exists()) lottie.setAnimation(File(source).inputStream(), source) else lottie.setAnimationFromUrl(source)
            }
            // The failure logger is set only when an asset record exists.
            getAsset(component.assetId, false)?.let { lottie.setFailureListener(LottieErrorLogger(it, 0)) }
            // A plain lottie always plays, and the stateful kinds play only with the "autoplay"
            // tag.
            if (hasTag(component, "autoplay") || component.type == "component:lottie") {
                // 0 repeats means the animation plays once. The "loop" tag repeats it without end.
                lottie.repeatCount = if (hasTag(component, "loop")) LottieDrawable.INFINITE else 0
                lottie.playAnimation()
            }
            // Plain lotties get no tap. A null pageId becomes "".
            if (component.type != "component:lottie") lottie.setOnClickListener(ClickActionHandler(component, lottie, pageId ?: ""))
        }
        "component:video" -> VideoTextureView(context).also { video ->
            if (source != null) { video.setDataSource(source); video.play() }
        }
        "component:input-text", "component:input-email", "component:input-password", "component:input-number" -> EditText(context).also { edit ->
            edit.hint = localizedText(component.text)
            // Clearing the background removes EditText's default underline; applyStyle below may
            // set a new one.
            edit.background = null
            // The password transformation shows dots for the text the user types.
            if (component.type == "component:input-password") edit.transformationMethod = android.text.method.PasswordTransformationMethod.getInstance()
            // Only the text colour is taken from the style here.
            style?.color?.let { edit.setTextColor(ColorUtils.parseColorOrDefault(it)) }
            // The listener gets the details key and the component name.
            edit.addTextChangedListener(TextChangeListener(0, component.details?.key, component.name))
        }
        "component:input-slider" -> Slider(context).also { slider ->
            slider.addOnChangeListener(SliderValueListener(component))
        }
        "component:map" -> RoundedMapView(context).also { MapSupport.bindMap(it, component) }
        "component:input-switch", "component:input-checkbox" -> SwitchCompat(context).also { switch ->
            switch.isChecked = component.state == "active"
            // The switch writes the state only, not mode.
            switch.setOnCheckedChangeListener { _, checked -> component.state = if (checked) "active" else "default" }
        }
        // a component whose details carry a chart draws it
        else -> if (component.details?.series != null) AAChartView(context).also { AppUtils.drawChart(it, style, box.width, box.height, component.details, false) }
            else FrameLayout(context)
    }
    // a TextureView (video) takes no background; the box is kept on the style as layoutView does (gradients span it)
    style?.layoutWidth = box.width
    style?.layoutHeight = box.height
    // Plain TextViews are skipped because applyTextStyle already styled them; EditText, although a
    // TextView, is styled here.
    if ((view !is TextView || view is EditText) && view !is VideoTextureView) view.applyStyle(style, box.width)
    // The view is stored on the component so forms and state changes can reach it.
    registerComponent(component, view, pageId)
    return view
}

/** Sets a text component's text (rich text, else its text map) and its style's colour, size, weight, alignment and spacing. */
fun applyTextStyle(textView: TextView, component: Component, text: String?, style: ComponentStyle?, width: Int, height: Int, offset: Int) {
    // Null spans are dropped first, so a list of only nulls counts as no rich text.
    val spans = component.richText?.filterNotNull()
    // Rich text wins over the text parameter and the text map, and textTransform never applies to
    // it.
    textView.text = if (!spans.isNullOrEmpty()) buildStyledText(spans) else (text ?: localizedText(component.text) ?: "").let {
        // The case change uses the device locale, e.g. "title" becomes "TITLE" under "upper".
        when (style?.textTransform) {
            "upper" -> it.uppercase(Locale.getDefault())
            "lower" -> it.lowercase(Locale.getDefault())
            else -> it
        }
    }
    // Without a style, only the text is set.
    if (style == null) return
    // Colours are parsed with a fallback colour instead of throwing.
    style.color?.let { textView.setTextColor(ColorUtils.parseColorOrDefault(it)) }
    (style.textBackgroundColor ?: style.backgroundColor)?.let { textView.setBackgroundColor(ColorUtils.parseColorOrDefault(it)) }
    // The size is in dp after scaleDp, with 16 as the default.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleDp(style.fontSize ?: 16f))
    // The font is resolved from the font id and the whole style.
    textView.typeface = FontCache.resolve(style.fontId, style, 2)
    // TextView letter spacing is in ems, so 5 becomes 0.05 em.
    style.letterSpacing?.let { textView.letterSpacing = it / 100f }
    // The horizontal and vertical flags are combined, e.g. "center" and "bottom" give
    // CENTER_HORIZONTAL | BOTTOM. Missing values give top-start.
    textView.gravity = when (style.textAlign) {
        "center" -> Gravity.CENTER_HORIZONTAL
        "right" -> Gravity.END
        else -> Gravity.START
    } or when (style.verticalPosition) {
        "center" -> Gravity.CENTER_VERTICAL
        "bottom" -> Gravity.BOTTOM
        else -> Gravity.TOP
    }
    // The line limit is set only when the style gives one.
    style.textMaxLines?.let { textView.maxLines = it }
    // Opacity is a percentage, e.g. 50 gives alpha 0.5.
    style.opacity?.let { textView.alpha = it / 100f }
}
