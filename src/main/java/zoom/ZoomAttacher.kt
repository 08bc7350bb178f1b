/*
 * Holds an image view's zoom matrix and puts it on the view.
 */
package zoom

import android.graphics.Matrix
import android.widget.ImageView
import kotlin.math.sqrt

/** Pinch zoom of an image view: [suppMatrix] is the user's zoom on top of the fitted image. */
class ZoomAttacher(val view: ImageView, val maxScale: Float = 3f) {
    val suppMatrix = Matrix()
    private val values = FloatArray(9)

    fun getScale(): Float {
        suppMatrix.getValues(values)
        // This is the length of the matrix's first column, so rotation does not change it; for
        // example, scale 2 with no skew gives 2.
        return sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y])
    }

    fun applyMatrix() {
        view.imageMatrix = suppMatrix
    }
}
