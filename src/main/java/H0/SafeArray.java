/*
 * A mutable holder: a new instance starts with a null array and a zero offset and limit, and
 * callers fill the public fields.
 */
package H0;

/**
 * A byte buffer's backing array with its offset and limit.
 */
public final class SafeArray {
    public Object array;
    public int offset;
    public int limit;

    public SafeArray(int kind) {
    }
}
