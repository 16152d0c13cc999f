/*
 * Keeps the package's default volume constant, which is 1.
 */
package com.elvovia.adview;

final class AdDefaults {
    static final int DEFAULT_VOLUME = 1;
}
