/*
 * Picks one cookie attribute handler by the kind number and answers that handler's attribute name.
 */
package y2;

import org.apache.http.cookie.CommonCookieAttributeHandler;
import org.apache.http.impl.cookie.BasicPathHandler;
import org.apache.http.impl.cookie.RFC2109DomainHandler;
import org.apache.http.impl.cookie.RFC2965CommentUrlAttributeHandler;
import org.apache.http.impl.cookie.RFC2965DomainAttributeHandler;

/**
 * Attribute handlers by kind: 1 path, 4 RFC 2109 domain, 5 RFC 2965 comment URL, other RFC 2965
 * domain.
 */
public class RfcAttributeSpec extends cookie.CookieSpecType {
    public RfcAttributeSpec(int kind, boolean flag) {
        super(kind, flag);
    }

    @Override
    protected CommonCookieAttributeHandler handler() {
        // Any type other than 1, 4 or 5, including 0, 2 and 3, gets the RFC 2965 domain handler.
        switch (type) {
            case 1: return new BasicPathHandler();
            case 4: return new RFC2109DomainHandler();
            case 5: return new RFC2965CommentUrlAttributeHandler();
            default: return new RFC2965DomainAttributeHandler();
        }
    }

    @Override
    public String getAttributeName() {
        // A new handler is made on each call, and the name comes from it alone.
        return handler().getAttributeName();
    }
}
