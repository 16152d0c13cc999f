/*
 * Declares an empty final utility class with no members at all.
 */
package com.elvovia.a.a.result;

public final class ResultUtils {

}
