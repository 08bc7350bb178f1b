/*
 * One HTTP header as a name and value pair, read through getters.
 */
package app.http;

public interface HttpHeader {
    String getName();
    String getValue();
}
