/*
 * Collects spans in a list, appending each one added; duplicates are kept.
 */
package text;

import java.util.ArrayList;
import java.util.List;

/**
 * The spans gathered for one piece of text, in the order they were added.
 */
public final class SpanCollector {
    public final List<Object> spans = new ArrayList<>();

    public void add(Object span) {
        spans.add(span);
    }
}
