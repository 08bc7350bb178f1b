package H0;

/**
 * A byte buffer's backing array (c_2) with its offset (a) and limit (b).
 */
public final class b_2 {
    public Object c_2;
    public int a;
    public int b;

    public b_2(int kind) {
    }
}
