/*
 * Turns raw touches on a component's view into state changes and posted actions. On down it swaps
 * in the secondary layer, records the touch point in shared Ref cells and sets the global drag
 * flag. On up or cancel it either drives the debug stream in troubleshooting mode or toggles the
 * component between "default" and "active". Then, if isPointInside accepts the release point, it
 * posts the child state's action, the item's own action or a tab switch. It also posts a logger
 * action for tagged items. Every event is consumed.
 */
package app.preview.render

import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import app.deeplink.AppPrefs
import app.deeplink.Dimens
import app.action.ShowNetworkLogsAction
import app.callback.ActionCallback
import app.model.ComponentSpec
import app.model.SwitchTabEvent
import app.page.Component
import app.page.Block
import app.util.createAction
import app.util2.containsExact
import app.util2.findActionEntry
import app.preview.util.AppSupport
import data.DataUtils.isValidString
import org.greenrobot.eventbus.EventBus
import kotlin.jvm.internal.Ref

class TouchActionHandler(
    private val item: Component,
    private val downPoint: Ref.FloatRef,
    private val downPointY: Ref.FloatRef,
    private val troubleshooting: Boolean,
    private val container: Block?,
    private val itemId: String,
    private val itemName: String,
    private val data: ComponentSpec,
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // refs holds the defaultState, activeState and secondaryState, and any of them may be
        // null.
        val refs = item.states
        when {
            event.actionMasked == MotionEvent.ACTION_DOWN -> {
                // Show the current layer and hide the surrounding ones
                val current = refs?.secondaryState
                // Without a secondaryState no layers are swapped, but the touch point and drag
                // flag are still recorded.
                if (current != null) {
                    current.components?.forEach { it.view?.show() }
                    refs?.activeState?.components?.forEach { it.view?.makeInvisible() }
                    refs?.defaultState?.components?.forEach { it.view?.makeInvisible() }
                }
                // These Ref cells persist across onTouch calls, so the later up event can compare
                // its position against them.
                downPoint.element = event.rawX
                downPointY.element = event.rawY
                Dimens.apply {
                    dragging = true
                }
            }
            event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL -> {
                // Only the presence of the active state's list is checked, so an empty list still
                // counts as having children.
                val hasChildren = refs?.activeState?.components != null
                // A cancel neither clears dragging here nor marks the item pressed.
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    Dimens.apply {
                        dragging = false
                    }
                    item.pressed = true
                }
                if (troubleshooting) {
                    // The state becomes "default" when the troubleshooting preference is set and
                    // "active" otherwise. The touch position plays no part in this branch.
                    val state =
                        if (!AppPrefs.getBoolean("troubleshooting_enabled")) "active" else "default"
                    item.state = state

                    if (state == "active") {
                        // The time one day ahead goes both to AppSupport.requestDebugStream and into
                        // HeaderParser, which later posts it back to the main thread.
                        val time = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS
                        AppSupport.requestDebugStream(time, HeaderParser(item, time))
                    } else if (item.state == "default") {
                        AppSupport.requestDebugStream(0L, ActionCallback(item, 6))
                    }
                } else {
                    // A release inside the range toggles the state. "default" with children
                    // becomes "active", and anything else, including a childless item, becomes
                    // "default".
                    if (isPointInside(event, downPoint.element, downPointY.element)) {
                        if (item.state == "default" && hasChildren) {
                            item.state = "active"
                        } else {
                            item.state = "default"
                        }
                    }
                    // Inside a tabs-controls container an up event selects only this item, instead
                    // of showing or hiding it.
                    if (hasContainerType(container, "container:tabs-controls")) {
                        if (event.actionMasked == MotionEvent.ACTION_UP) {
                            container?.apply {
                                selectOnlyComponent(this, item)
                            }
                        }
                    } else {
                        // Recomputed so that an "active" item without children is treated as
                        // "default" and hidden.
                        val state = if (item.state == "active" && hasChildren) "active" else "default"
                        if (state == "active") {
                            showComponent(item)
                        } else if (state == "default") {
                            hideComponent(item)
                        }
                    }
                }
                val isInside = isPointInside(
                    event = event,
                    startingX = downPoint.element,
                    startingY = downPointY.element
                )
                if (isInside) {
                    Dimens.apply {
                        dragging = false
                    }
                    // The child context is the opposite state. An active item uses defaultState,
                    // and any other item uses activeState, falling back to defaultState.
                    val childContext = if (item.state == "active") {
                        refs?.defaultState
                    } else {
                        refs?.activeState ?: refs?.defaultState
                    }
                    childContext?.let {
                        // The child action carries this handler's itemId and itemName, together
                        // with the child state's link, tags, id and view.
                        if (isClickable(it)) {
                            EventBus.getDefault().post(
                                createAction(
                                    it.action,
                                    itemId,
                                    itemName,
                                    null,
                                    it.href,
                                    it.hrefRemote,
                                    it.tags,
                                    it.id,
                                    it.name,
                                    it.type,
                                    view = it.view,
                                    component = item,
                                    parentId = itemName,
                                    listener = it.requires,
                                    extraDetails = it.details,
                                )
                            )
                        }
                    }
                    val action = data.action?.data
                    // A missing action type or tag entry becomes an empty string, so the validity
                    // check below treats it as absent.
                    val actionId = action?.type ?: ""
                    val tags = data.tags
                    val tagString = tags?.findActionEntry() ?: ""
                    val name = data.name
                    val label = data.href
                    // The item's own action fires only if it has an action type, a tag entry, or a
                    // name or link that differs from the child context's. With no child context,
                    // any non-null link counts.
                    val isValidAction = actionId != "" || tagString != "" ||
                        (name != null && isValidString(name) && name != childContext?.name) ||
                        (label != null && label != childContext?.href)
                    // For example, with no action type, no tag entry, a name equal to the child
                    // context's name and a null link, this is false and no action is posted.
                    if (isValidAction) {
                        // Tab controls select a tab instead of running an action. The tab key
                        // falls back from name to link.
                        if (hasContainerType(container, "container:tabs-controls")) {
                            EventBus.getDefault().post(
                                SwitchTabEvent(
                                    container?.id,
                                    item.name ?: item.href,
                                )
                            )
                        } else {
                            // Unlike the child action, this one uses the ComponentSpec's page,
                            // block and link values together with the item's own type and view.
                            EventBus.getDefault().post(
                                createAction(
                                    data.action,
                                    data.pageId,
                                    data.blockId,
                                    null,
                                    data.href,
                                    null,
                                    data.tags,
                                    data.id,
                                    data.name,
                                    item.type,
                                    view = item.view,
                                    component = item,
                                    parentId = data.blockId,
                                    listener = data.requires,
                                    extraDetails = data.details,
                                )
                            )
                        }
                    }
                    // This is checked on every inside release, whether or not an action was posted
                    // above.
                    if (tags != null && tags.containsExact("dev:enable-logger")) {
                        EventBus.getDefault().post(ShowNetworkLogsAction())
                    }
                }
            }
            else -> {
                // Moves and other actions clear the drag flag, but they leave the stored down
                // point for the eventual up event.
                Dimens.apply {
                    dragging = false
                }
            }
        }
        // Returning true consumes every event, so the view's own touch and click handling never
        // runs.
        return true
    }
}
