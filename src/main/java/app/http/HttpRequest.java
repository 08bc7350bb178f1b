package app.http;

public interface HttpRequest extends HttpMessage {
    HttpRequestLine getRequestLine();
}
