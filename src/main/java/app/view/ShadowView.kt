/*
 * A view that draws a single path with a single paint. Callers replace or edit both, and the
 * changes appear on the next draw.
 */
package app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View

/** Draws [path] with [paint]; the renderer sets a shadow layer on the paint to draw a shape's shadow. */
class ShadowView(context: Context?) : View(context) {
    var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }
}
