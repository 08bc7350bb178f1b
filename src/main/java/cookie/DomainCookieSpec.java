/*
 * CookieSpecType whose attribute name is always "domain", so it uses BasicDomainHandler whatever
 * its kind.
 */
package cookie;

public final class DomainCookieSpec extends CookieSpecType
{

    @Override
    public final String getAttributeName()
    {
        return "domain";
    }

    public DomainCookieSpec(int kind, boolean flag)
    {
        super(kind, flag);
    }
}
