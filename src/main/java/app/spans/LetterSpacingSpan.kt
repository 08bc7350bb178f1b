/*
 * Applies one fixed letter spacing to the text it covers, both when measuring and when drawing, so
 * the measured width matches the drawn text.
 */
package app.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Sets the letter spacing (in ems) of the text it covers. */
class LetterSpacingSpan(private val spacing: Float) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) { paint.letterSpacing = spacing }
    override fun updateMeasureState(paint: TextPaint) { paint.letterSpacing = spacing }
}
