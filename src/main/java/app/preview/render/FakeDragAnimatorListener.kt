/*
 * Begins a ViewPager2 fake drag when an animation starts and ends it when the animation ends.
 */
package app.preview.render

import android.animation.Animator
import androidx.viewpager2.widget.ViewPager2

class FakeDragAnimatorListener(private val viewPager: ViewPager2) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        viewPager.beginFakeDrag()
    }

    override fun onAnimationEnd(animation: Animator) {
        viewPager.endFakeDrag()
    }

    /**
     * A cancel needs nothing here because Android still calls onAnimationEnd after
     * onAnimationCancel, which ends the drag.
     */
    override fun onAnimationCancel(animation: Animator) {
        // No-op
    }

    override fun onAnimationRepeat(animation: Animator) {
        // No-op
    }
}
