package app.preview.render

import android.view.MotionEvent
import android.view.View
import app.bus.EventBus
import app.callback.ActionCallback
import app.deeplink.AppPrefs
import app.deeplink.Dimens
import app.event.NetworkLogsAction
import app.event.TabSelectEvent
import app.model.ComponentSpec
import app.page.ActionContext
import app.page.Block
import app.text.isValidString
import app.util.ActionUtils
import app.util2.UiHelpers
import com.bumptech.glide.c
import kotlin.jvm.internal.Ref

/**
 * Toggles the item between "default" and "active" and publishes tap actions. Down records the
 * press point; up or cancel updates state, and publishing happens only when the release passes
 * isPointInside.
 */
class TouchActionHandler(
    private val item: ActionContext,
    private val downPoint: Ref.FloatRef,
    private val downPointY: Ref.FloatRef,
    private val troubleshooting: Boolean,
    private val container: Block?,
    private val itemId: String,
    private val itemName: String,
    private val data: ComponentSpec,
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val refs = item.refs
        when {
            event.actionMasked == MotionEvent.ACTION_DOWN -> {
                // Show the current layer and hide the surrounding ones
                val current = refs?.current
                if (current != null) {
                    current.children?.forEach { it.view?.show() }
                    refs?.next?.children?.forEach { it.view?.makeInvisible() }
                    refs?.previous?.children?.forEach { it.view?.makeInvisible() }
                }
                // Raw screen coordinates are kept so the release can be compared with the press
                // point even if the view has moved.
                downPoint.element = event.rawX
                downPointY.element = event.rawY
                Dimens.apply {
                    dragging = true
                }
            }
            event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL -> {
                // This is true whenever the next layer has a children list, even an empty one.
                val hasChildren = refs?.next?.children != null
                // Only a real release marks the item pressed; a cancel still goes through the
                // state update below.
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    Dimens.apply {
                        dragging = false
                    }
                    item.pressed = true
                }
                if (troubleshooting) {
                    // The state is the inverse of the stored preference: "active" while
                    // troubleshooting_enabled is false.
                    val state =
                        if (!AppPrefs.getBoolean("troubleshooting_enabled")) "active" else "default"
                    item.state = state

                    if (state == "active") {
                        // The time one day ahead (86,400,000 ms) goes both to c.q and into
                        // HeaderParser, which later posts it back to the main thread.
                        val time = System.currentTimeMillis() + 86400000
                        c.q(time, HeaderParser(item, time))
                    } else if (item.state == "default") {
                        c.q(0L, ActionCallback(item, 6))
                    }
                } else {
                    // A press-and-release in place flips the state. Default becomes active only
                    // when a next layer exists; anything else returns to default.
                    if (isPointInside(event, downPoint.element, downPointY.element)) {
                        if (item.state == "default" && hasChildren) {
                            item.state = "active"
                        } else {
                            item.state = "default"
                        }
                    }
                    // Inside tab controls, only an up selects this item; cancels change nothing
                    // here.
                    if (hasContainerType(container, "container:tabs-controls")) {
                        if (event.actionMasked == MotionEvent.ACTION_UP) {
                            container?.apply {
                                selectOnlyComponent(this, item)
                            }
                        }
                    } else {
                        // Without a next layer, the item is hidden even if its state is "active".
                        val state = if (item.state == "active" && hasChildren) "active" else "default"
                        if (state == "active") {
                            showComponent(item)
                        } else if (state == "default") {
                            hideComponent(item)
                        }
                    }
                }
                // This is checked again after the state change, so the branches below see the new
                // state.
                val isInside = isPointInside(
                    event = event,
                    startingX = downPoint.element,
                    startingY = downPointY.element
                )
                if (isInside) {
                    Dimens.apply {
                        dragging = false
                    }
                    // An active item takes its target from the previous layer. Otherwise it uses
                    // the next layer, falling back to the previous one.
                    val childContext = if (item.state == "active") {
                        refs?.previous
                    } else {
                        refs?.next ?: refs?.previous
                    }
                    childContext?.let {
                        if (isClickable(it)) {
                            EventBus.get().publish(
                                ActionUtils.createAction(
                                    it.kind,
                                    itemId,
                                    itemName,
                                    null,
                                    it.label,
                                    it.name,
                                    it.tags,
                                    it.id,
                                    it.details,
                                    view = it.view,
                                    itemContext = item,
                                    trigger = "tap",
                                    extra = it.extra,
                                    value = it.listener,
                                )
                            )
                        }
                    }
                    val action = data.action?.data
                    val actionId = action?.id ?: ""
                    val tags = data.tags
                    val tagString = tags?.let { UiHelpers.findActionEntry(it) } ?: ""
                    val name = data.name
                    val label = data.label
                    // The item's own action fires only if it has an action id, a tag entry, or a
                    // name or label that differs from the child context's. With no child context,
                    // any non-null label counts.
                    val isValidAction = actionId != "" || tagString != "" ||
                        (name != null && isValidString(name) && name != childContext?.name) ||
                        (label != null && label != childContext?.label)
                    if (isValidAction) {
                        // Tab controls get a TabSelectEvent instead of an action. The topic falls
                        // back from label to name.
                        if (hasContainerType(container, "container:tabs-controls")) {
                            EventBus.get().publish(
                                TabSelectEvent(
                                    containerId = container?.id,
                                    topicId = item.label ?: item.name,
                                )
                            )
                        } else {
                            EventBus.get().publish(
                                ActionUtils.createAction(
                                    data.action,
                                    data.id,
                                    data.text,
                                    null,
                                    data.label,
                                    data.name,
                                    data.tags,
                                    data.kind,
                                    data.extra,
                                    view = item.view,
                                    itemContext = item,
                                    trigger = "tap",
                                    extra = data.details,
                                    value = data.listener,
                                )
                            )
                        }
                    }
                    if (tags != null && UiHelpers.contains("dev:enable-logger", tags)) {
                        EventBus.get().publish(NetworkLogsAction())
                    }
                }
            }
            else -> {
                // Moves and all other actions clear the dragging flag.
                Dimens.apply {
                    dragging = false
                }
            }
        }
        // The event is always consumed, so later events of the gesture keep arriving here.
        return true
    }
}
