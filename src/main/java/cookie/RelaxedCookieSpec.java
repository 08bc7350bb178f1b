package cookie;

public final class RelaxedCookieSpec extends y2.c
{

    /**
     * Passes both arguments unchanged to the superclass constructor.
     */
    public RelaxedCookieSpec(int i, boolean flag)
    {
        super(i, flag);
    }
}
