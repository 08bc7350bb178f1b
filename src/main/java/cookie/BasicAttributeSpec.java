/*
 * Picks one Apache HttpClient cookie attribute handler based on how the spec was built. The
 * date-pattern constructor yields the expires handler, and the kind constructor yields a handler
 * chosen by kind. handler() builds a new handler on every call, and getAttributeName asks that
 * fresh handler for its name.
 */
package cookie;

import org.apache.http.cookie.CommonCookieAttributeHandler;
import org.apache.http.impl.cookie.BasicCommentHandler;
import org.apache.http.impl.cookie.BasicExpiresHandler;
import org.apache.http.impl.cookie.BasicMaxAgeHandler;
import org.apache.http.impl.cookie.BasicSecureHandler;
import org.apache.http.impl.cookie.RFC2109VersionHandler;

/**
 * Basic attribute handlers by kind: 0 comment, 2 max-age, 3 secure, other RFC 2109 version; the
 * date-pattern one is expires.
 */
public final class BasicAttributeSpec extends CookieSpecType {
    public final String[] datePatterns;

    public BasicAttributeSpec(int kind) {
        super(kind, false);
        // With no date patterns, handler() switches on the kind.
        datePatterns = null;
    }

    public BasicAttributeSpec(String[] datePatterns) {
        // Kind -1 is read only if datePatterns is null, which then gives the version handler.
        super(-1, false);
        this.datePatterns = datePatterns;
    }

    @Override
    protected CommonCookieAttributeHandler handler() {
        if (datePatterns != null) return new BasicExpiresHandler(datePatterns);
        switch (type) {
            case 0: return new BasicCommentHandler();
            case 2: return new BasicMaxAgeHandler();
            case 3: return new BasicSecureHandler();
            // Any kind other than 0, 2 or 3, for example 1, gives the version handler.
            default: return new RFC2109VersionHandler();
        }
    }

    @Override
    public String getAttributeName() {
        return handler().getAttributeName();
    }
}
