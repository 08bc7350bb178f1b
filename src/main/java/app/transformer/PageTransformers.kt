/*
 * These are ViewPager2 transformers. Each one sets a page's translation, alpha, scale or rotation
 * from its position on every scroll step.
 */
package app.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

// The slider transitions a "container:slider" block names in details.transitionType. position is
// the page's offset from the centre: 0 shown, -1 one page to the left, 1 one page to the right.

/** Pages fade into each other in place. */
class CrossfadePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Cancels the pager's own offset so every page stays centred, and alpha carries the
        // transition: position -0.3 gives alpha 0.7.
        page.translationX = -position * page.width
        page.alpha = 1f - abs(position).coerceAtMost(1f)
    }
}

/** The plain side-by-side slide. */
class HorizontalPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Sets neutral values, so only the pager's own slide moves the page.
        page.translationX = 0f
        page.alpha = 1f
    }
}

/** The leaving page moves at half the speed of the coming one. */
class ParallaxPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Only pages left of centre shift. At -0.5 the pager offsets the page by half a width and
        // this adds a quarter back, leaving it at -0.25 width.
        page.translationX = if (position < 0f) -position * page.width / 2f else 0f
    }
}

/** The coming page slides over the leaving one, which shrinks and fades. */
class PagerPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Only pages strictly between 0 and 1 change. At 0.5 a page is held centred with alpha 0.5
        // and scale 0.875, and every other page gets neutral values.
        if (position <= 0f || position >= 1f) {
            page.translationX = 0f; page.alpha = 1f; page.scaleX = 1f; page.scaleY = 1f
        } else {
            page.alpha = 1f - position
            page.translationX = -page.width * position
            val scale = 0.75f + 0.25f * (1f - position)
            page.scaleX = scale; page.scaleY = scale
        }
    }
}

/** Side pages are shrunk and faded. */
class ZoomPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Scale never goes below 0.85, and alpha maps scale 0.85 to 1 onto 0.5 to 1. Position 0.1
        // gives scale 0.9 and alpha about 0.67.
        val scale = max(0.85f, 1f - abs(position))
        page.scaleX = scale; page.scaleY = scale
        page.alpha = 0.5f + (scale - 0.85f) / 0.15f * 0.5f
    }
}

/** Pages turn as the faces of a cube. */
class CubePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.cameraDistance = page.width * 20f
        // Pivots each page on the edge it shares with its neighbour, so both pages turn about that
        // edge. Position -0.5 gives -45 degrees.
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height / 2f
        page.rotationY = 90f * position.coerceIn(-1f, 1f)
    }
}

/** Pages swing about their bottom centre. */
class RotatePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.pivotX = page.width / 2f
        page.pivotY = page.height.toFloat()
        // Clamped, so pages far from centre stay at plus or minus 15 degrees.
        page.rotation = 15f * position.coerceIn(-1f, 1f)
    }
}
