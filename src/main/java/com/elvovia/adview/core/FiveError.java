/*
 * An error code paired with an optional message and cause; the one-argument constructor sets both
 * of those to null.
 */
package com.elvovia.adview.core;

public final class FiveError {
    public final ErrorCode errorCode;
    public final String message;
    public final Throwable cause;

    public FiveError(ErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public FiveError(ErrorCode errorCode, String message, Throwable cause) {
        this.errorCode = errorCode;
        this.message = message;
        this.cause = cause;
    }
}
