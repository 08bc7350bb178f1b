/*
 * HTTP message that adds a request line to the shared header access.
 */
package app.http;

public interface HttpRequest extends HttpMessage {
    org.apache.http.RequestLine getRequestLine();
}
