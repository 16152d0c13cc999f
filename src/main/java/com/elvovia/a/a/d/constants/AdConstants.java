/*
 * Holds no constants; this final class declares no members at all.
 */
package com.elvovia.a.a.d.constants;

public final class AdConstants {
}
