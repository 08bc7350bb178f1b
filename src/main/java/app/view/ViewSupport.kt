package app.view

import app.page.ActionContext
import com.airbnb.lottie.LottieAnimationView

/** Plays a Lottie component forward or back; isActive tells which way it last ran. */
object ViewSupport {
    @JvmStatic fun startAnimation(animationView: LottieAnimationView, itemContext: ActionContext) {
        animationView.speed = 1f
        animationView.playAnimation()
        itemContext.isActive = true
    }

    @JvmStatic fun reverseAnimation(animationView: LottieAnimationView, itemContext: ActionContext) {
        animationView.speed = -1f
        animationView.playAnimation()
        itemContext.isActive = false
    }
}
