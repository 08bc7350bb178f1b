package app.salto

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import binder.ActionAnimatorListener
import android.widget.Button
import app.preview.render.ComponentBinder
import app.bravo.util.BravoUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.tormenix.previewer.BravoApp
import app.map.util.PageEntries as MapSupport
import app.page.ComponentRefs
import app.page.ActionContext
import app.page.Page
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
fun reverseAnimation(view: LottieAnimationView, action: ActionContext) {
    if (action.style?.reverseFrame != null) {
        // With a reverse frame the view runs backwards from where it stands; without one it jumps
        // to the end first.
        view.speed = -1f
    } else {
        view.progress = 1f
        view.reverseAnimationSpeed()
    }
    view.playAnimation()
    action.isActive = false
}

fun stopOtherAnimations(keepId: String?) {
    MapSupport.getCurrentEntry()?.let { pageComponents(it) }?.forEach { action -> if (action.id != keepId) ComponentBinder.resetAnimation(action) }
}

fun playMatchingAnimation(tag: String) {
    MapSupport.getCurrentEntry()?.let { pageComponents(it) }?.forEach { action ->
        val matches = matchesTag(action.tag, tag)
        val refs = action.refs
        val actionId = action.id

        if (matches) {
            if (refs != null) {
                ComponentBinder.performAction(action)
                stopOtherAnimations(actionId)
                // Returns from playMatchingAnimation, not just this lambda, so only the first
                // matching action runs.
                return
            }

            if (ComponentBinder.hasLottie(action)) {
                val view = action.view
                if (view is LottieAnimationView) {
                    startAnimation(view, action, tag, false)

                    MapSupport.getCurrentEntry()?.let { pageComponents(it) }?.forEach { nestedAction ->
                        if (nestedAction.view is LottieAnimationView &&
                            nestedAction.id != actionId &&
                            nestedAction.isActive
                        ) {
                            reverseAnimation(nestedAction.view as LottieAnimationView, nestedAction)
                            // This return leaves playMatchingAnimation, so at most one other
                            // active animation is reversed and later actions are not examined.
                            return
                        }
                    }
                }
            }
        }

        // An action also matches when any child of its refs owner carries the tag.
        if (refs?.owner?.children?.any { matchesTag(it.tag, tag) } == true) {
            ComponentBinder.performAction(action)
            stopOtherAnimations(actionId)
            return
        }
    }
}


/**
 * Reading fewer or more bytes than the object header declared both throw. Pass the value returned
 * by readObjectHeader.
 */
fun matchesTag(tag: String?, expected: String?): Boolean {
    // Equal tags match, two nulls included; otherwise the alias of the tag's entry must equal
    // expected.
    return tag == expected ||
            MapSupport.findEntry(tag)?.alias == expected
}

fun startAnimation(
    view: LottieAnimationView,
    action: ActionContext,
    tag: String,
    withListener: Boolean,
) {
    // Resets speed so a view reversed earlier plays forward again.
    view.speed = 1f

    if (action.style?.reverseFrame != null) {
        view.setMaxFrame(action.style?.reverseFrame!!)
    }

    if (withListener) {
        if (ComponentBinder.hasEndAction(action)) {
            view.addAnimatorListener(ActionAnimatorListener(action, view, tag))
        }
    }

    view.playAnimation()
    action.isActive = true
}

// The model's names for what the animation code reads: a page's components, a component's first
// tag, its state layers (refs) whose default layer's components are its children, and its style.
private fun pageComponents(page: Page): List<ActionContext> =
    page.body.orEmpty().flatMap { block -> block.components.orEmpty() }
private val ActionContext.tag: String? get() = tags?.firstOrNull()
private val ActionContext.refs: ComponentRefs? get() = states
private val ComponentRefs.owner: ActionContext? get() = defaultState
private val ActionContext.children: List<ActionContext>? get() = components
private val ActionContext.style get() = MapSupport.findRecord(styleId, false)
private val Page.alias: String? get() = name

// The model's component styles carry no reverse frame: the reverse runs from the end.
private val app.page.ComponentStyle.reverseFrame: Int? get() = null
