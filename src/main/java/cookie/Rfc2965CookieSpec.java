package cookie;

import cookie.d_2;

public final class Rfc2965CookieSpec extends d_2
{

    /**
     * Fixed name, independent of the handlers and number given.
     */
    @Override
    public final String toString()
    {
        return "rfc2965";
    }

    public Rfc2965CookieSpec(org.apache.http.cookie.CookieAttributeHandler handlers[], int i)
    {
        super(handlers, i);
    }
}
