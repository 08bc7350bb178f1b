/*
 * Adds one ForegroundColorSpan with the stored color to a SpanCollector.
 */
package styling;

import text.SpanCollector;

import style.SpanStyle;
import style.StyleContext;

import android.text.style.ForegroundColorSpan;

public final class ColorSpanSpec implements SpanStyle {
    public final int color;

    public ColorSpanSpec(int color) {
        this.color = color;
    }

    @Override
    public final void apply(SpanCollector builder) {
        builder.add(new ForegroundColorSpan(this.color));
    }

    @Override
    public final boolean isApplicable(StyleContext options) {
        // The context is ignored, so the color applies everywhere.
        return true;
    }
}
