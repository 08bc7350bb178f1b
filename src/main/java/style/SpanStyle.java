/*
 * Declares a style that checks a context before adding its spans.
 */
package style;

import text.SpanCollector;

/**
 * A text style that adds its spans to a collector when it applies in a context.
 */
public interface SpanStyle {
    void apply(SpanCollector builder);

    boolean isApplicable(StyleContext options);
}
