/*
 * Connects the end of a Lottie animation to the action system. When the animation finishes, the
 * listener detaches itself from the view and posts the component's action on the default EventBus,
 * with the view and the component attached.
 */
package binder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.page.Component
import app.util.createAction
import com.airbnb.lottie.LottieAnimationView
import org.greenrobot.eventbus.EventBus

/** Runs a Lottie component's action once its animation ([tag] started it) has played to the end. */
class ActionAnimatorListener(val action: Component, val view: LottieAnimationView, val tag: String) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Removed first, so a later replay on the same view does not post the action a second
        // time.
        view.removeAnimatorListener(this)
        EventBus.getDefault().post(createAction(action.action, null, action.blockId, null, action.href, action.hrefRemote,
            action.tags, action.id, action.name, action.type, view, action, action.blockId, action.requires, action.details))
    }
}
