/*
 * An immutable pair of untyped values. Readers cast first and second to the types they expect.
 */
package common;

/** A pair of values: SecureWebViewActivity names a header and its value with it; a form selection option is (option id, option value). */
public final class GradientColors {
    public final Object first;
    public final Object second;

    public GradientColors(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
