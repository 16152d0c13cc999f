/*
 * An unchecked exception that only wraps a cause exception.
 */
package net.valmedex.exception;

public class AdNoFillException extends RuntimeException {

    public AdNoFillException(Exception cause) {
        super(cause);
    }
}
