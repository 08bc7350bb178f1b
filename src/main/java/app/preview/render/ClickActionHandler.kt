/*
 * Handles clicks for three kinds of targets, picked by the constructor that built the handler. A
 * block click posts an action built from the block's fields on the default EventBus. A text click
 * posts a ComponentClickEvent. A Lottie component click either reverses its animation or starts
 * it. Starting it also reverses other active Lottie components in the primary item and posts
 * navigation to the target's link.
 */
package app.preview.render

import app.map.util.MapSupport
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.action.NavigateAction
import app.model.ComponentClickEvent
import app.page.Component
import app.page.Block
import app.util.createAction
import app.view.ViewSupport
import com.airbnb.lottie.LottieAnimationView
import org.greenrobot.eventbus.EventBus

/**
 * The mode is fixed by the constructor: 0 is a Block with a FrameLayout, 1 an Component with a
 * Lottie view, 2 a String target with a TextView. The casts in onClick depend on this pairing.
 */
class ClickActionHandler private constructor(
    private val mode: Int,
    private val text: String,
    private val target: Any,
    private val view: View,
) : View.OnClickListener {

    /**
     * This is mode 1, and the Lottie view is the one onClick animates or reverses.
     */
    constructor(target: Component, view: LottieAnimationView, text: String) : this(1, text, target, view)

    constructor(
        target: Block,
        view: FrameLayout,
        text: String,
    ) : this(0, text, target, view)

    /**
     * The text comes before the target string here, unlike the other two constructors.
     */
    constructor(text: String, target: String, view: TextView) : this(2, text, target, view)

    override fun onClick(v: View?) {
        when (mode) {
            // The block id is passed both as the id argument and as parentId.
            0 -> {
                val block = target as Block
                EventBus.getDefault().post(
                    createAction(
                        block.action,
                        text,
                        block.id,
                        null,
                        block.tapTarget,
                        tags = block.tags,
                        view = view as FrameLayout,
                        parentId = block.id,
                        listener = block.requires,
                        extraDetails = block.details,
                    )
                )
            }
            1 -> {
                val targetContext = target as Component
                val animationView = view as LottieAnimationView
                // An inactive component starts its animation and may navigate. An active one only
                // reverses, in the else branch.
                if (!targetContext.isActive) {
                    ViewSupport.startAnimation(
                        animationView = animationView,
                        itemContext = targetContext
                    )
                    // Does a linear search of the primary item's components for one sharing the
                    // target id. The first match ends the loop, and a null item or list leaves
                    // matchingItem null.
                    val toc = MapSupport.getPrimaryItem()
                    val targetId = targetContext.id
                    var matchingItem: Component? = null
                    toc?.components?.let { components ->
                        for (current in components) {
                            if (current.id == targetId) {
                                matchingItem = current
                                break
                            }
                        }
                    }
                    // Both a match and a link are required. The component list is then read again
                    // from getPrimaryItem.
                    if (matchingItem != null && targetContext.href != null) {
                        val tocSnapshot = MapSupport.getPrimaryItem()
                        tocSnapshot?.components?.let { components ->
                            for (current in components) {
                                // Only components whose view is a Lottie view take part, so a
                                // match with another view type is skipped here.
                                if (current.view is LottieAnimationView) {
                                    val currentId = current.id
                                    // Other played animations are reversed. Each component with
                                    // the target id caches its remote link and opens its link
                                    // (the remote one when no page has its id).
                                    if (currentId != targetId && current.isActive) {
                                        val candidateView = current.view as LottieAnimationView
                                        ViewSupport.reverseAnimation(animationView = candidateView, itemContext = current)
                                    } else if (currentId == targetId) {
                                        // This runs once per matching Lottie component, so
                                        // duplicate ids cache and navigate more than once. The
                                        // values always come from targetContext, not current.
                                        MapSupport.cacheEntry(targetContext.hrefRemote)
                                        EventBus.getDefault().post(
                                            NavigateAction(
                                                targetContext.href,
                                                targetContext.hrefRemote,
                                                dialogTag = text
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ViewSupport.reverseAnimation(animationView = animationView, itemContext = targetContext)
                }
            }
            else -> {
                // Every mode other than 0 and 1 lands here and posts the text, target string and
                // TextView as given.
                EventBus.getDefault().post(
                    ComponentClickEvent(
                        text,
                        target as String,
                        view as TextView,
                    )
                )
            }
        }
    }
}
