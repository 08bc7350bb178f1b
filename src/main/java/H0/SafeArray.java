package H0;

/**
 * A byte buffer's backing array (data) with its offset and limit.
 */
public final class SafeArray {
    public Object data;
    public int offset;
    public int limit;

    public SafeArray(int kind) {
    }
}
