/*
 * Final subclass that only passes its kind and flag to its superclass constructor.
 */
package cookie;

public final class RelaxedCookieSpec extends y2.RfcAttributeSpec
{

    public RelaxedCookieSpec(int kind, boolean flag)
    {
        super(kind, flag);
    }
}
