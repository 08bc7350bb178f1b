package style;

/**
 * Where a span style is asked to apply.
 */
public interface StyleContext {
}
