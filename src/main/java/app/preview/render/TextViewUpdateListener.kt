/*
 * Asks the given text view for a new layout on every frame of the ValueAnimator it listens to.
 */
package app.preview.render

import android.animation.ValueAnimator
import android.widget.TextView

/** Lays the text view out again once its text changed (kind 0, the only kind). */
class TextViewUpdateListener(private val textView: TextView, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        textView.requestLayout()
    }
}
