/*
 * An unchecked exception that only wraps a cause exception.
 */
package net.valmedex.exception;

public class AdLoadException extends RuntimeException {

    public AdLoadException(Exception cause) {
        super(cause);
    }
}
