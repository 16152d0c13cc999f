/*
 * A checked exception with no message or fields; its type alone signals the case.
 */
package net.valmedex.exception;

public class FrameIdNotFoundException extends Exception {
}
