/*
 * CookieSpecBase built from a handler array and a kind, whose toString always reports "rfc2965".
 */
package cookie;

import cookie.CookieSpecBase;

public final class Rfc2965CookieSpec extends CookieSpecBase
{

    @Override
    public final String toString()
    {
        return "rfc2965";
    }

    public Rfc2965CookieSpec(org.apache.http.cookie.CookieAttributeHandler handlers[], int kind)
    {
        super(handlers, kind);
    }
}
