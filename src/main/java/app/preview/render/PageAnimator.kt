package app.preview.render

import android.animation.ValueAnimator
import android.graphics.Rect
import androidx.viewpager2.widget.ViewPager2
import android.view.View
import com.google.android.material.shape.MaterialShapeDrawable
import kotlin.jvm.internal.Ref

/**
 * 1. 將 Lambda 內的變數，作為 class 的參數進行宣告
 * 	&&
 * 2. 將 Lambda 內容作為 onAnimationUpdate 實作
 */
class PageAnimator(val type: Int, val first: Any?, val second: Any?) : ValueAnimator.AnimatorUpdateListener {
	override fun onAnimationUpdate(animation: ValueAnimator) {
		when (type) {
			0 -> {
				val fraction = animation.animatedValue as Int
				// The animated value is an absolute offset and the IntRef holds the previous one,
				// so only the negated difference is dragged: 30 then 50 gives fakeDragBy(-20).
				val previous = first as Ref.IntRef
				val scrollBy = -(fraction - previous.element).toFloat()
				(second as ViewPager2).fakeDragBy(scrollBy)
				previous.element = fraction
			}
			1 -> {
				// The app bar's lift animation: the bar's background follows the animated elevation.
				(second as MaterialShapeDrawable).elevation = animation.animatedValue as Float
			}
			else -> {
				val bounds = second as Rect
				// The expanding view takes the animated bounds.
				(first as View).run { left = bounds.left; top = bounds.top; right = bounds.right; bottom = bounds.bottom }
			}
		}
	}
}
