package app.http;

public interface HttpResponse extends HttpMessage {

    org.apache.http.message.g getStatusLine();

    HttpEntity getEntity();
}
