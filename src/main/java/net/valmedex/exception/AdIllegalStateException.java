/*
 * A checked exception, built either from a message or by wrapping another exception as its cause.
 */
package net.valmedex.exception;

public class AdIllegalStateException extends Exception {

    public AdIllegalStateException(String message) {
        super(message);
    }

    public AdIllegalStateException(Exception cause) {
        super(cause);
    }
}
