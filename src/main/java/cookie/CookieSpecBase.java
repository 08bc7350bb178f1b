/*
 * Holds a spec's kind and its handler array, both final and set once by the constructors.
 */
package cookie;

import org.apache.http.cookie.CookieAttributeHandler;

/**
 * A cookie spec's kind (1 RFC 2109, 2 Netscape draft; Rfc2965CookieSpec for RFC 2965) with the
 * attribute handlers it was built from; the other constructors take a kind with a suffix matcher or
 * a one-header flag, as the spec providers do.
 */
public class CookieSpecBase {
    public final CookieAttributeHandler[] handlers;
    public final int kind;

    public CookieSpecBase(CookieAttributeHandler[] handlers, int kind) {
        this.handlers = handlers;
        this.kind = kind;
    }

    public CookieSpecBase(int kind, Object matcher) {
        // The matcher is dropped and handlers are left null.
        this(null, kind);
    }

    public CookieSpecBase(Object matcher, boolean oneHeader) {
        // Only the flag is kept: true becomes kind 1 and false kind 0. handlers stays null.
        this(null, oneHeader ? 1 : 0);
    }
}
