/*
 * Keeps the last corner values set and forwards each to GradientDrawable, where whichever of the
 * two was set most recently decides the corners.
 */
package app.view

import android.graphics.drawable.GradientDrawable

/** A drawable with rounded corners: per-corner [radii] (8 values, x/y per corner) or one [commonRadius] for all. */
class RadiusDrawable : GradientDrawable() {
    var radii: FloatArray? = null
        set(value) { field = value; cornerRadii = value }
    var commonRadius: Float = 0f
        set(value) { field = value; cornerRadius = value }
}
