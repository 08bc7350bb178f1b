/*
 * Wraps a map host in a frame layout whose children are clipped to a rounded rectangle the size of
 * the view. onLayout keeps bounds equal to the current size in local coordinates, and dispatchDraw
 * clips to bounds using cornerRadii, drawing children unclipped while cornerRadii is null. While
 * touchInterceptEnabled is set, a press asks the grandparent to stop intercepting touches until
 * release.
 */
package app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.FrameLayout
import logging.Logger3
import app.maps.MapFragmentHost
import app.page.ActionDetails

class RoundedMapView(context: Context) : FrameLayout(context) {
    var touchInterceptEnabled:Boolean = false
    var params:ActionDetails? = null
    val bounds = RectF()
    var mapWidth : Int = 0
    var mapHeight : Int = 0
    /**
     * Passed to Path.addRoundRect, so it must hold at least eight values, an x and y radius for
     * each corner.
     */
    var cornerRadii: FloatArray? =null
    val gestures = MapFragmentHost(this,context)

    init {
        isClickable = true
    }

    override fun dispatchDraw(canvas: Canvas) {
        val path = Path()
        // The clip is undone by restoreToCount after the children draw, so it cannot leak into
        // later drawing on the same canvas.
        val save = canvas.save()
        cornerRadii?.let {
            path.addRoundRect(bounds, it, Path.Direction.CW)
            canvas.clipPath(path)
        }
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (touchInterceptEnabled) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    parent.parent.requestDisallowInterceptTouchEvent(false)
                    Logger3.log("Inside if of action up")
                }

                MotionEvent.ACTION_DOWN -> {
                    parent.parent.requestDisallowInterceptTouchEvent(true)
                    Logger3.log("Inside if of action down")
                }
            }
        }
        // The super result is always returned, so this view only changes the grandparent's
        // intercept flag and never takes the gesture itself.
        return super.onInterceptTouchEvent(event)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
            // For example, left 10 and right 310 give a width of 300, and bounds becomes
            // 0,0,300,height.
            mapWidth = right - left
            mapHeight = bottom - top
            bounds.set(0f, 0f, mapWidth.toFloat(), mapHeight.toFloat())
    }
}
