package app.exception;

import app.support2.VerificationError;

public final class AppException extends VerificationError {

    public AppException(final String detail) {
        super(detail);
    }
}
