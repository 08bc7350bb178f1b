/*
 * Subclass of TokenValidationException whose constructor forwards only a detail message.
 */
package app.exception;

import com.auth0.android.provider.TokenValidationException;

public final class AppException extends TokenValidationException {

    public AppException(final String detail) {
        super(detail);
    }
}
