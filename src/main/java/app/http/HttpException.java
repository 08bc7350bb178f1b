/*
 * Abstract checked exception base that carries no message or cause.
 */
package app.http;

public abstract class HttpException extends Exception {
    public HttpException() {
    }

}
