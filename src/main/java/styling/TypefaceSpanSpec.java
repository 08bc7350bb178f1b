/*
 * Adds a CustomTypefaceSpan for the stored typeface to a SpanCollector.
 */
package styling;

import text.SpanCollector;

import style.SpanStyle;
import style.StyleContext;

import span.CustomTypefaceSpan;

import android.graphics.Typeface;

public final class TypefaceSpanSpec implements SpanStyle {
    public final Typeface typeface;

    public TypefaceSpanSpec(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public final void apply(SpanCollector builder) {
        Typeface tf = this.typeface;
        // A null typeface adds nothing, so the style does nothing even though isApplicable reports
        // true for every StyleContext.
        if (tf != null) {
            builder.add(new CustomTypefaceSpan(tf));
        }
    }

    @Override
    public final boolean isApplicable(StyleContext options) {
        return true;
    }
}
