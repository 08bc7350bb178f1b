/*
 * Read-only view of a message body: its content stream, length, type and encoding headers.
 */
package app.http;

import java.io.InputStream;

public interface HttpEntity {
    boolean isStreaming();
    long getContentLength();
    InputStream getContent();

    HttpHeader getContentType();
    HttpHeader getContentEncoding();
}
