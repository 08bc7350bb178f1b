// Stand-in for uCrop's crop screen (com.github.yalantis:ucrop, not served): its crop view [t] and rotation label [C].
package com.yalantis.ucrop

import android.app.Activity
import android.graphics.Matrix
import android.graphics.RectF
import android.widget.TextView

class UCropActivity : Activity() {
    @JvmField var t = CropImageView()
    @JvmField var C: TextView? = null
}

/** The crop view: image matrix [d], crop bounds [w], matrix values [c], rotate listener [n]. */
class CropImageView {
    @JvmField val d = Matrix()
    @JvmField val w = RectF()
    @JvmField val c = FloatArray(9)
    @JvmField var n: Any? = null
    val imageMatrix = Matrix()
    var wrappedToBounds = false

    fun setImageMatrix(matrix: Matrix) = imageMatrix.set(matrix)

    fun setImageToWrapCropBounds(animate: Boolean) {
        // Only sets a flag; uCrop would move the image to cover the crop bounds.
        wrappedToBounds = true
    }

    /** Stops a running wrap animation. */
    fun d() {
        wrappedToBounds = false
    }
}
