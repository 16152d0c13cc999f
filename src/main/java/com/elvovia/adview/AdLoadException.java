/*
 * Checked wrapper for any Throwable, kept both as the exception cause and in a field.
 */
package com.elvovia.adview;

final class AdLoadException extends Exception {
    final Throwable cause;

    AdLoadException(final Throwable th) {
        super(th);
        cause = th;
    }
}
