package net.valmedex.exception;

/**
 * An HTTP answer whose status is not 200.
 */
public class HttpStatusException extends Exception {

    public final int statusCode;

    public HttpStatusException(int statusCode) {
        // For example, status 404 gives the message "HTTP status 404".
        super("HTTP status " + statusCode);
        this.statusCode = statusCode;
    }
}
