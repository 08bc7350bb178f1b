/*
 * Advances a ViewPager2 by one page per run and then reposts itself on the handler, so a single
 * post keeps it scrolling every delayMillis. The page counter lives in a shared Ref.IntRef. Each
 * step animates a pixel distance with a ValueAnimator, which feeds PageAnimator while
 * FakeDragAnimatorListener wraps the animation in a fake drag.
 */
package app.preview.render

import android.animation.ValueAnimator
import android.os.Handler
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref

/**
 * Runnable task to auto scroll a view pager.
 *
 * @property handler Handler used to schedule the next scroll
 * @property delayMillis Milliseconds between each automatic scroll
 */
class AutoScrollTask(
    private val adapter: AdapterWrapper,
    private val scrollCounter: Ref.IntRef,
    private val loop: Boolean,
    private val viewPager: ViewPager2,
    private val handler: Handler,
    private val delayMillis: Long
) : Runnable {
    override fun run() {
        // When loop is false and the counter has reached itemCount, the counter resets to 0 so the
        // pager animates back to the first page. Otherwise the counter grows without bound.
        if (adapter.itemCount == scrollCounter.element && !loop) {
            scrollCounter.element = 0
        } else {
            scrollCounter.element++
        }
        // This is the pixel distance from the current page to the target. For example, width 1080,
        // current item 2 and counter 3 give 0 to 1080, and a reset from item 4 gives 0 to -4320.
        val animator = ValueAnimator.ofInt(0, scrollCounter.element * viewPager.width - viewPager.currentItem * viewPager.width)
        val previousValue = Ref.IntRef()
        animator.addUpdateListener(PageAnimator(0, previousValue, viewPager))
        animator.addListener(FakeDragAnimatorListener(viewPager))
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 750L
        animator.start()
        // The next run is posted without waiting for this 750 ms animation to finish.
        handler.postDelayed(this, delayMillis)
    }
}
