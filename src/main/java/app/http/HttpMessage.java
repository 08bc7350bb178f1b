package app.http;

import params.Parameters;

/**
 * Header lookup and parameter access shared by requests and responses.
 */
public interface HttpMessage {
    HttpHeader[] getAllHeaders();
    HttpHeader getFirstHeader(String name);
    HttpHeader getLastHeader(String name);
    Parameters getParams();
}
