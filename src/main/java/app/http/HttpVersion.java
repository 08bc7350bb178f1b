/*
 * Concrete HTTP protocol version, with a shared constant for version 1.1 built when the class
 * loads.
 */
package app.http;

public final class HttpVersion extends ProtocolVersion {
    public static final HttpVersion HTTP_1_1;

    static {
        new HttpVersion(0, 9);
        new HttpVersion(1, 0);
        HTTP_1_1 = new HttpVersion(1, 1);
    }

    public HttpVersion(final int major, final int minor) {
        super(major, minor);
    }
}
