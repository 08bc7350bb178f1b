/*
 * Cookie attribute handler whose behaviour is picked by an int type fixed at construction.
 * getAttributeName maps that type to an attribute name, and handler() maps the name to one of
 * httpclient's attribute handlers. parse, validate and match each pass their call to a fresh
 * handler obtained that way, so the object holds no state beyond type.
 */
package cookie;

import org.apache.http.cookie.CommonCookieAttributeHandler;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieAttributeHandler;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.cookie.SetCookie;
import org.apache.http.impl.cookie.BasicDomainHandler;
import org.apache.http.impl.cookie.RFC2965DiscardAttributeHandler;
import org.apache.http.impl.cookie.RFC2965PortAttributeHandler;
import org.apache.http.impl.cookie.RFC2965VersionAttributeHandler;

import cookie.BasicAttributeSpec;
import cookie.CookieSpecBase;

public class CookieSpecType
    implements CookieAttributeHandler, CommonCookieAttributeHandler
{

    /**
     * Chooses what getAttributeName() and toString() return; it is fixed at construction.
     */
    public final int type;

    @Override
    public String getAttributeName()
    {
        // Type 1 and any unlisted value both give "version"; for example type 7 falls to the
        // default and so acts as a version handler.
        switch (type) {
            case 1:
                return "version";

            case 0:
                return "domain";

            case 5:
                return "discard";

            case 6:
                return "port";

            default:
                return "version";
        }
    }


    /**
     * httpclient's handler for the attribute getAttributeName() names; parse, validate and match
     * hand on to it.
     */
    protected CommonCookieAttributeHandler handler() {
        // Switching on the name rather than on type lets a subclass that overrides
        // getAttributeName, such as DomainCookieSpec, pick the handler too; any unmatched name,
        // including "version", gets the version handler.
        switch (getAttributeName()) {
            case "domain":
                return new BasicDomainHandler();

            case "discard":
                return new RFC2965DiscardAttributeHandler();

            case "port":
                return new RFC2965PortAttributeHandler();

            default:
                return new RFC2965VersionAttributeHandler();
        }
    }

    @Override
    public void parse(SetCookie cookie, String value) throws MalformedCookieException {
        // A new handler is built for each call, so no handler instance is shared between calls.
        handler().parse(cookie, value);
    }

    @Override
    public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
        handler().validate(cookie, origin);
    }

    @Override
    public boolean match(Cookie cookie, CookieOrigin origin) {
        return handler().match(cookie, origin);
    }


    @Override
    public String toString() {
        switch (type) {
            case 1:
                return "best-match";

            default:
                return super.toString();
        }

    }

    /**
     * Fixes type at 1, so toString gives "best-match"; datePatterns is cloned before use, so later
     * changes to the caller's array do not reach the spec.
     */
    public CookieSpecType(String datePatterns[], boolean flag) {
        type = 1;
        // Traced through getAttributeName, CookieSpecType(7) here acts as the version handler, (6)
        // as the port handler and (5) as the discard handler.
        new Rfc2965CookieSpec(new CookieAttributeHandler[] {
                new CookieSpecType(7, false), new y2.RfcAttributeSpec(1, false), new y2.RfcAttributeSpec(6, false), new CookieSpecType(6, false), new BasicAttributeSpec(2), new BasicAttributeSpec(3), new BasicAttributeSpec(0), new y2.RfcAttributeSpec(5, false), new CookieSpecType(5, false)
        }, 1);

        new CookieSpecBase(new CookieAttributeHandler[] {
                new BasicAttributeSpec(5), new y2.RfcAttributeSpec(1, false), new y2.RfcAttributeSpec(4, false), new BasicAttributeSpec(2), new BasicAttributeSpec(3), new BasicAttributeSpec(0)
        }, 1);
        
        // This spec uses kind 2 and leads with a domain handler (type 0); a null datePatterns
        // becomes the single pattern "EEE, dd-MMM-yy HH:mm:ss z".
        new CookieSpecBase(new CookieAttributeHandler[] {
                new CookieSpecType(0, false), new y2.RfcAttributeSpec(1, false), new BasicAttributeSpec(3), new BasicAttributeSpec(0), new BasicAttributeSpec(datePatterns != null ? (String[])datePatterns.clone() : new String[] {
                    "EEE, dd-MMM-yy HH:mm:ss z"
                })
        }, 2);
    }

    /**
     * Only records kind; unlike the other constructors it builds no spec objects.
     */
    public CookieSpecType(int kind, boolean flag) {
        type = kind;
    }

    public CookieSpecType(int kind) {
        type = kind;
        // Kinds 0, 3 and 4 each build a CookieSpecBase in a different form; any other kind, such
        // as 2, builds the same one as kind 0.
        switch (kind) {
            case 0:
                new CookieSpecBase(0, null);
                return;

            case 3:
                new CookieSpecBase(2, null);
                return;

            case 4:
                new CookieSpecBase(null, false);
                return;

            default:
                new CookieSpecBase(0, null);
                break;
        }
    }
}
