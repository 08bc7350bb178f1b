/*
 * HTTP message that adds a status line and a body entity.
 */
package app.http;

public interface HttpResponse extends HttpMessage {

    org.apache.http.StatusLine getStatusLine();

    HttpEntity getEntity();
}
